/*
 * Runtime-retained method annotation that asks for performance monitoring with a timing position,
 * a label and a logger name. Runtime retention keeps it readable through reflection while the
 * program runs.
 */
package be.fenridex.monitoring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MonitorPerformance {

	Type type() default Type.AROUND;

	String value() default "";
	
	String logger() default "";

	public enum Type {

		BEFORE, AFTER, AROUND;

	}
}
