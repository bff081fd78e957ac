/*
 * Runtime-retained parameter annotation that picks the MonitorItemFormatter class for the
 * annotated argument and lists the MonitorItem entries that apply to it.
 */
package be.fenridex.monitoring.annotation;

import be.fenridex.monitoring.MonitorItemFormatter;
import be.fenridex.monitoring.impl.KeyValueMonitorItemFormatter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface MonitorType {

	/**
	 * The type bound only accepts MonitorItemFormatter implementations;
	 * KeyValueMonitorItemFormatter is used when this is omitted.
	 */
	Class<? extends MonitorItemFormatter> itemFormatter() default KeyValueMonitorItemFormatter.class;

	MonitorItem[] items() default {};

}
