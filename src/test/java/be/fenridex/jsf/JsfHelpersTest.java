/*
 * Exercises JsfActionListener, ModelAndViewOutcome, DelegatingActionListenerProxy, the exception
 * and message-source EL resolvers, and JsfCookieUtils against EasyMock mocks of the JSF context
 * objects. Most tests install the mocked FacesContext as the thread's current instance through
 * CurrentFacesContext, and the @After method removes it again. Mocks are recorded first, then
 * replayed, then verified, so an unexpected or missing call fails the test.
 */
package be.fenridex.jsf;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

import be.fenridex.util.JsfCookieUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.StandardELContext;
import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.application.ViewHandler;
import javax.faces.component.UICommand;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.http.Cookie;

import org.easymock.EasyMock;
import org.easymock.IMocksControl;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.servlet.ModelAndView;

/**
 * JSF action outcomes, EL resolvers and cookies, called as a JSF implementation calls them.
 */
public class JsfHelpersTest {

	/**
	 * setCurrentInstance is protected on FacesContext, so this never-built subclass exposes it to
	 * the tests.
	 */
	private static abstract class CurrentFacesContext extends FacesContext {
		static void set(FacesContext facesContext) {
			setCurrentInstance(facesContext);
		}
	}

	/**
	 * FactoryFinder creates the factory from its class name, so the test hands it the mock
	 * Lifecycle through a static field; only the default lifecycle id returns it.
	 */
	public static class TestLifecycleFactory extends LifecycleFactory {
		static Lifecycle lifecycle;

		public void addLifecycle(String lifecycleId, Lifecycle lifecycle) {
		}

		public Lifecycle getLifecycle(String lifecycleId) {
			return LifecycleFactory.DEFAULT_LIFECYCLE.equals(lifecycleId) ? lifecycle : null;
		}

		public Iterator<String> getLifecycleIds() {
			return Collections.singleton(LifecycleFactory.DEFAULT_LIFECYCLE).iterator();
		}
	}

	private final FacesContext facesContext = createMock(FacesContext.class);
	private final ExternalContext externalContext = createMock(ExternalContext.class);
	private final ActionListener delegate = createMock(ActionListener.class);

	@After
	public void release() {
		// Removing the current instance keeps one test's mock from being seen by the next test on
		// this thread.
		CurrentFacesContext.set(null);
	}

	/**
	 * Builds an action event whose command's action returns the given outcome, or throws it when
	 * it is a RuntimeException. It also makes the shared mock the current FacesContext.
	 */
	private ActionEvent actionReturning(final Object outcome) {
		UICommand command = new UICommand();
		command.setAction(new MethodBinding() {
			public Object invoke(FacesContext context, Object[] params) {
				if (outcome instanceof RuntimeException) {
					throw (RuntimeException) outcome;
				}
				return outcome;
			}

			public Class getType(FacesContext context) {
				return Object.class;
			}
		});
		CurrentFacesContext.set(facesContext);
		return new ActionEvent(command);
	}

	@Test
	public void redirectOutcomeRedirectsWithEncodedParameters() throws Exception {
		// A LinkedHashMap keeps the parameters in the order the expected URL lists them.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("id", "7");
		parameters.put("q", "a b&c");
		ActionEvent event = actionReturning(new RedirectOutcome(" /page.jsf ", parameters));
		expect(facesContext.getExternalContext()).andReturn(externalContext);
		// The path is trimmed and values are URL-encoded: a space becomes '+' and '&' becomes %26.
		expect(externalContext.encodeActionURL("/page.jsf?id=7&q=a+b%26c")).andReturn("/ctx/page.jsf?id=7&q=a+b%26c");
		externalContext.redirect("/ctx/page.jsf?id=7&q=a+b%26c");
		// After redirecting, the listener still calls renderResponse, and the delegate is never
		// called.
		facesContext.renderResponse();
		replay(facesContext, externalContext, delegate);
		new JsfActionListener(delegate).processAction(event);
		verify(facesContext, externalContext, delegate);
	}

	@Test
	public void otherOutcomeGoesToTheDelegate() {
		// A plain string outcome is handed to the delegate, followed by renderResponse.
		ActionEvent event = actionReturning("success");
		delegate.processAction(event);
		facesContext.renderResponse();
		replay(facesContext, delegate);
		new JsfActionListener(delegate).processAction(event);
		verify(facesContext, delegate);
	}

	@Test
	public void abortInTheActionIsRethrown() {
		AbortProcessingException abort = new AbortProcessingException("stop");
		// The action throws an EvaluationException wrapping the abort. The listener must rethrow
		// the wrapped instance itself, and since nothing is recorded, no mock call is allowed.
		ActionEvent event = actionReturning(new EvaluationException(abort));
		replay(facesContext, delegate);
		try {
			new JsfActionListener(delegate).processAction(event);
			Assert.fail();
		} catch (AbortProcessingException e) {
			Assert.assertSame(abort, e);
		}
	}

	@Test
	public void modelAndViewOutcomeRendersTheViewWithItsModel() throws Exception {
		// A strict control checks the order of calls across all its mocks, so the recorded
		// sequence below is the contract.
		IMocksControl control = EasyMock.createStrictControl();
		FacesContext context = control.createMock(FacesContext.class);
		ExternalContext external = control.createMock(ExternalContext.class);
		Application application = control.createMock(Application.class);
		ViewHandler viewHandler = control.createMock(ViewHandler.class);
		ValueBinding binding = control.createMock(ValueBinding.class);
		TestLifecycleFactory.lifecycle = control.createMock(Lifecycle.class);
		FactoryFinder.setFactory(FactoryFinder.LIFECYCLE_FACTORY, TestLifecycleFactory.class.getName());
		UIViewRoot viewRoot = new UIViewRoot();

		expect(context.getApplication()).andReturn(application);
		expect(application.getViewHandler()).andReturn(viewHandler);
		// The outcome creates the view for the view name, sets it as the root and asks for render
		// response.
		expect(viewHandler.createView(context, "/home.xhtml")).andReturn(viewRoot);
		context.setViewRoot(viewRoot);
		context.renderResponse();
		expect(context.getRenderResponse()).andReturn(true);
		expect(context.getApplication()).andReturn(application);
		// Each model entry is set through a value binding named after its key before rendering,
		// and set back to null after it.
		expect(application.createValueBinding("#{customer}")).andReturn(binding);
		binding.setValue(context, "Jan");
		expect(context.getExternalContext()).andReturn(external);
		// A null lifecycle id makes the default lifecycle be fetched from the test factory.
		expect(external.getInitParameter("javax.faces.LIFECYCLE_ID")).andReturn(null);
		TestLifecycleFactory.lifecycle.render(context);
		binding.setValue(context, null);
		context.responseComplete();
		control.replay();
		try {
			new ModelAndViewOutcome(new ModelAndView("/home.xhtml", "customer", "Jan")).execute(context);
		} finally {
			// Releasing the factories keeps the test factory out of later tests.
			FactoryFinder.releaseFactories();
		}
		control.verify();
	}

	@Test
	public void proxyDelegatesToTheSpringBean() {
		StaticWebApplicationContext applicationContext = new StaticWebApplicationContext();
		// The proxy finds the listener under this bean name in the root web application context,
		// which it reads from the application map.
		applicationContext.getBeanFactory().registerSingleton("jsfActionListener", delegate);
		ActionEvent event = actionReturning(null);
		expect(facesContext.getExternalContext()).andReturn(externalContext);
		expect(externalContext.getApplicationMap()).andReturn(
				Collections.<String, Object> singletonMap(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, applicationContext));
		delegate.processAction(event);
		replay(facesContext, externalContext, delegate);
		new DelegatingActionListenerProxy().processAction(event);
		verify(delegate);
	}

	@Test
	public void exceptionResolverGivesTheStackTrace() {
		ELContext elContext = new StandardELContext(ExpressionFactory.newInstance());
		ExceptionELResolver resolver = new ExceptionELResolver();
		// A base that is not a Throwable yields null and leaves the property unresolved for other
		// resolvers.
		Assert.assertNull(resolver.getValue(elContext, "text", "stackTrace"));
		Assert.assertFalse(elContext.isPropertyResolved());
		String stackTrace = (String) resolver.getValue(elContext, new IllegalStateException("broken"), "stackTrace");
		Assert.assertTrue(elContext.isPropertyResolved());
		Assert.assertTrue(stackTrace.startsWith("java.lang.IllegalStateException: broken"));
		Assert.assertTrue(stackTrace.contains("at be.fenridex.jsf.JsfHelpersTest"));
	}

	@Test
	public void messageSourceResolverGivesMessagesInTheViewLocale() {
		StaticMessageSource messageSource = new StaticMessageSource();
		messageSource.addMessage("greeting", new Locale("fr", "BE"), "Bonjour");
		messageSource.addMessage("greeting", new Locale("nl", "BE"), "Hallo");
		UIViewRoot viewRoot = createMock(UIViewRoot.class);
		// anyTimes lets the resolver read the view locale as often as it needs.
		expect(viewRoot.getLocale()).andReturn(new Locale("fr", "BE")).anyTimes();
		expect(facesContext.getViewRoot()).andReturn(viewRoot).anyTimes();
		replay(facesContext, viewRoot);
		CurrentFacesContext.set(facesContext);
		ELContext elContext = new StandardELContext(ExpressionFactory.newInstance());
		MessageSourceELResolver resolver = new MessageSourceELResolver();
		Assert.assertEquals("Bonjour", resolver.getValue(elContext, messageSource, "greeting"));
		Assert.assertTrue(elContext.isPropertyResolved());
		// A missing key yields its name prefixed with LABEL_NOT_FOUND- instead of an exception.
		Assert.assertEquals("LABEL_NOT_FOUND-farewell", resolver.getValue(elContext, messageSource, "farewell"));
	}

	@Test
	public void cookiesAreReadAndSet() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Recorded with anyTimes because getCookie runs twice.
		expect(facesContext.getExternalContext()).andReturn(externalContext).anyTimes();
		expect(externalContext.getRequestCookieMap()).andReturn(
				Collections.<String, Object> singletonMap("TAAL", new Cookie("TAAL", "F"))).anyTimes();
		expect(externalContext.getResponse()).andReturn(response);
		replay(facesContext, externalContext);
		Assert.assertEquals("F", JsfCookieUtils.getCookie(facesContext, "TAAL"));
		Assert.assertNull(JsfCookieUtils.getCookie(facesContext, "OTHER"));
		JsfCookieUtils.setCookie(facesContext, "TAAL", "N");
		Cookie cookie = response.getCookie("TAAL");
		Assert.assertEquals("N", cookie.getValue());
		Assert.assertEquals("/", cookie.getPath());
		// 31536000 seconds is 365 days.
		Assert.assertEquals(31536000, cookie.getMaxAge());
	}
}
