/*
 * Method annotation kept at runtime that pairs a name with a value, read per item by the
 * monitoring aspect.
 */
package be.fenridex.monitoring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MonitorItem {

	String name();

	String value();

}
