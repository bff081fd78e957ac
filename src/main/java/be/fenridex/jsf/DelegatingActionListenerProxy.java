package be.fenridex.jsf;

import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

/**
 * Delegating proxy for an application-provided {@link ActionListener}
 * implementation, to be used as value for <code>f:actionListener</code>
 * tag's <code>type</code> attribute. Fetches the current Spring web
 * application context and delegates all operations to a corresponding bean
 * in that context.
 * <p>
 * The target bean is by default expected to be named
 * <code>jsfActionListener</code>. The
 * {@link #getTargetBeanName} method can be overridden to use a different
 * bean name.
 * <p>
 * The {@link #getBeanFactory(FacesContext)} method can be overridden for custom bean
 * factory lookup. As default, the Spring root web application context will
 * be retrieved, allowing to access the full range of Spring-managed business
 * objects within your JSF ActionListener class.
 *
 */
public class DelegatingActionListenerProxy implements ActionListener {

	/**
	 * The default name of the target bean in the Spring web application context,
	 * i.e. "jsfActionListener".
	 * <p>
	 * <b>NOTE:</b> By default, the proxy will get the root application context
	 * Use the {@link ContextLoaderListener} for this. Make sure you declare the
	 * listener before your Spring DispatcherServlet in <b>web.xml </b>.
	 * 
	 * @see #getTargetBeanName
	 * @see org.springframework.web.context.ContextLoaderListener
	 */
	public static final String DEFAULT_TARGET_BEAN_NAME = "jsfActionListener";

	/**
	 * Delegate {@link #processAction} calls to the target ActionListener, fetched
	 * from the Spring web application context.
	 * 
	 * @see #getDelegate
	 */
	public void processAction(ActionEvent actionEvent)
		throws AbortProcessingException {
		// The delegate is looked up on every call rather than cached, so each action uses whatever
		// bean the context currently returns for the name, including scoped beans.
		ActionListener actionListener = getDelegate(FacesContext.getCurrentInstance());
    actionListener.processAction(actionEvent);
  }

	/**
	 * Get the target delegate for the current Faces Context. By default, a bean
	 * with the name returned by {@link #getTargetBeanName} will be fetched from
	 * the bean factory as returned by {@link #getBeanFactory(FacesContext)}.
	 * 
	 * @param facesContext the current Faces context
	 * @return the ActionListener instance (never <code>null</code>)
	 */
	protected ActionListener getDelegate(FacesContext facesContext) {
		// The name is resolved on each call with the Faces context at hand, so a subclass can
		// choose a bean per request or per view.
		String targetBeanName = getTargetBeanName(facesContext);
		// Passing the required type makes Spring throw instead of returning null when the bean is
		// missing or is not an ActionListener, which is why the result is never null.
		return getBeanFactory(facesContext).getBean(
				targetBeanName, ActionListener.class);
	}

	/**
	 * Return the name of the target bean in the Spring web application context.
	 * <p>
	 * The default implementation returns {@link #DEFAULT_TARGET_BEAN_NAME}. Can
	 * be overridden in subclasses.
	 * 
	 * @param facesContext the current Faces Context
	 * @return the name of the target bean
	 * @see #DEFAULT_TARGET_BEAN_NAME
	 */
	protected String getTargetBeanName(FacesContext facesContext) {
		// Override point; a bean with this name must exist in the context returned by
		// getBeanFactory.
		return DEFAULT_TARGET_BEAN_NAME;
	}

	/**
	 * Return the Spring bean factory to load the target bean from. Called for
	 * each {@link #getDelegate(FacesContext)} call.
	 * <p>
	 * The default implementation returns the
	 * {@link #getWebApplicationContext(FacesContext)} web application context.
	 * @param facesContext the current Faces Context
	 * @return the Spring bean factory for the current thread
	 * @see #getWebApplicationContext(FacesContext)
	 */
	protected BeanFactory getBeanFactory(FacesContext facesContext) {
		return getWebApplicationContext(facesContext);
	}

	/**
	 * Return current Spring web application context; note that also the actionListener -
	 * specific {@link #getBeanFactory(FacesContext) bean factory} is usually getting
	 * determined from those returned web application context.
	 * <p>
	 * The default implementation finds the web application context that the
	 * {@link ContextLoaderListener} holds in its root state.
	 * @param facesContext the current Faces Context
	 * @return the Spring web application context for the current Faces application
	 * @throws IllegalStateException if no ApplicationContext has been found
	 * @see FacesContextUtils#getRequiredWebApplicationContext(FacesContext)
	 */
	protected WebApplicationContext getWebApplicationContext(FacesContext facesContext) {
		// Throws IllegalStateException when no root web application context is registered, so a
		// missing ContextLoaderListener fails at the first action rather than yielding a null bean
		// factory.
		return FacesContextUtils.getRequiredWebApplicationContext(facesContext);
	}

}
