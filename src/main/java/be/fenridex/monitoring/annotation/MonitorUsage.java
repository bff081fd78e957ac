package be.fenridex.monitoring.annotation;

import be.fenridex.monitoring.MonitorItemFormatter;
import be.fenridex.monitoring.impl.KeyValueMonitorItemFormatter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MonitorUsage {

    /**
     * Identification of the application using the component
     */
    public String application() default "";

    public String group() default "";

    public String gsNr() default "";

    /**
     * Formatter for the monitored items
     */
    public Class<? extends MonitorItemFormatter> itemFormatter() default KeyValueMonitorItemFormatter.class;

    /**
     * Description of the usage
     */
    public MonitorItem[] items() default {};

}
