/*
 * Resolves property access on a Spring MessageSource in EL to the localized message for that
 * property used as a key. With a bean expression such as #{bean.title}, the key title is looked up
 * in the locale of the current view root. A missing key yields a marker string instead of an
 * error. Any other base is left unresolved for later resolvers. The property is read-only.
 */
package be.fenridex.jsf;

import java.beans.FeatureDescriptor;
import java.util.Iterator;
import java.util.Locale;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;
import javax.faces.context.FacesContext;

import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;

/**
 * An expression language resolver implementation to resolve Spring message
 * sources in EL expressions. So a MessageSource bean can be referred to in
 * JSF and resolved to a message.
 */
public class MessageSourceELResolver extends ELResolver {

	/**
	 * One shared empty argument array, because messages are looked up without arguments.
	 */
	private static final Object[] NO_ARGS = new Object[0];

	public Class<?> getCommonPropertyType(ELContext context, Object base) {
		return null;
	}

	@Override
	public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context,
			Object base) {
		return null;
	}

	public Class<?> getType(ELContext elCtx, Object base, Object value)
			throws NullPointerException, PropertyNotFoundException, ELException {
		// Any property on a MessageSource is reported as a String, whether or not the key exists.
		if(base instanceof MessageSource) {
			elCtx.setPropertyResolved(true);
			return String.class; 
		}
		return null;
	}

	public Object getValue(ELContext elCtx, Object base, Object property)
			throws NullPointerException, PropertyNotFoundException, ELException {
		if(base instanceof MessageSource) {
			elCtx.setPropertyResolved(true);
			MessageSource messageSource = (MessageSource) base;
			// Needs an active FacesContext with a view root; messages follow the view's locale.
			Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
			// The property is cast to String, so a non-String key fails with a ClassCastException
			// rather than a lookup miss.
			try {
				// TODO: Support arguments within labels. Now only support labels without arguments.
			  return messageSource.getMessage((String) property, NO_ARGS, locale);	
			} catch (NoSuchMessageException e) {
				// For the key title this returns LABEL_NOT_FOUND-title, so the page shows a
				// visible marker instead of failing.
				return "LABEL_NOT_FOUND-" + property;
			}
		}
		return null;
	}

	public boolean isReadOnly(ELContext elCtx, Object base, Object property)
			throws NullPointerException, PropertyNotFoundException, ELException {
		if(base instanceof MessageSource) {
			elCtx.setPropertyResolved(true);
			// Marks the context resolved, so no other resolver will try to accept writes to a
			// message.
			return true;
		}
		return false;
	}

	@Override
	public void setValue(ELContext elCtx, Object base, Object property,
			Object value) throws NullPointerException,
			PropertyNotFoundException, PropertyNotWritableException, ELException {
		// ignore
	}

}
