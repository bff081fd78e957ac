package be.fenridex.obvia.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})

public @interface XML {
	/**
	 * Retrieves the symbolic name of the xml tag
	 * @return the symbolic name of the xml tag
	 */
	public abstract String value();
}
