package be.fenridex.monitoring.annotation;

import be.fenridex.monitoring.MonitoringItemFormatter;
import be.fenridex.monitoring.impl.KeyValueMonitorinItemFormater;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an operation as being a candidate of usage monitoring and which kind of
 * values are to be monitored.
 * 
 * The values are expressions evaluated against the parameters and members of
 * the annotated operation's object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Monitoring {

	public String producentNr() default "";

	public String userId() default "";

	/**
	 * Default, "false"
	 */
	public String intern() default "";

	public String polisNr() default "";

	/**
	 * Identification of the application using the component
	 */
	public String application() default "";

	public String transactionType() default "";

	public String productCode() default "";

	public String beheersKantoor() default "";

	public String status() default "";

	public String korting() default "";

	public String commissie() default "";

	public String item() default "";

	public MonitorItem[] items() default {};
	
	
	/**
	 * Formatter for the monitored items
	 */
	public Class<? extends MonitoringItemFormatter> itemFormatter() default KeyValueMonitorinItemFormater.class;

}
