package be.fenridex.obvia.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to annotate domain fields with as a way of mapping an xml tag to a property of an object via reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})

public @interface Telebib {
	/**
	 * The symbolic name of the xml tag
	 * @return Symbolic name of the xml tag
	 */
	public abstract String value();
}
