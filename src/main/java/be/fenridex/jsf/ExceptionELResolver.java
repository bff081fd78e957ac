/*
 * Exposes a read-only EL property stackTrace on any Throwable, whose value is the printed stack
 * trace as one String. getType, getValue and isReadOnly each claim the expression only for that
 * exact base and property pair, by marking the context resolved. Any other pair is left
 * unresolved, so later resolvers in the chain can handle it. Writes are silently ignored.
 */
package be.fenridex.jsf;

import java.beans.FeatureDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

/**
 * Custom expression language resolver for exception from which it is posible 
 * to get the stacktrace from.
 */
public class ExceptionELResolver extends ELResolver {
	
	public Class<?> getCommonPropertyType(ELContext context, Object base) {
		// Null declares no common property type for this resolver.
		return null;
	}

	@Override
	public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context,
			Object base) {
		return null;
	}

	public Class<?> getType(ELContext elCtx, Object base, Object property)
			throws NullPointerException, PropertyNotFoundException, ELException {
		if(base instanceof Throwable && "stackTrace".equals(property)) {
			elCtx.setPropertyResolved(true);
			return String.class;
		}
		return null;
	}

	@Override
	public Object getValue(ELContext elCtx, Object base, Object property)
			throws NullPointerException, PropertyNotFoundException, ELException {
		if(base instanceof Throwable && "stackTrace".equals(property)) {
			elCtx.setPropertyResolved(true);
			// Printing into a StringWriter captures the full trace, including any cause chain, as
			// text instead of sending it to standard error.
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			((Throwable) base).printStackTrace(printWriter);
			return writer.toString(); 
		}
		return null;
	}

	@Override
	public boolean isReadOnly(ELContext elCtx, Object base, Object property)
			throws NullPointerException, PropertyNotFoundException, ELException {
		if(base instanceof Throwable && "stackTrace".equals(property)) {
			elCtx.setPropertyResolved(true);
			return true;
		}
		// Returning false without marking the context resolved leaves the answer to other
		// resolvers.
		return false;
	}

	@Override
	public void setValue(ELContext context, Object base, Object property,
			Object value) throws NullPointerException,
			PropertyNotFoundException, PropertyNotWritableException,
			ELException {
		// ignore

	}

}
