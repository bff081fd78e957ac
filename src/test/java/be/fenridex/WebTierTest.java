/*
 * Drives the web-tier pieces the way a servlet container would. The log4j admin servlet is served
 * requests under a signed-in intranet principal, and the log4j listener and Spring's
 * ContextLoaderListener are started on mock servlet contexts. Cookie lookup is checked on a mock
 * request. The tests share the thread's security context, which the @After method clears.
 */
package be.fenridex;

import be.fenridex.log4j.web.Log4jAdminServlet;
import be.fenridex.log4j.web.util.Log4jConfigListener;
import be.fenridex.security.authorization.principal.IntranetUserPrincipal;
import be.fenridex.security.authorization.principal.NTGroupPrincipal;
import be.fenridex.security.authorization.principal.UserPrincipal;
import be.fenridex.spring.util.EnvironmentAwareApplicationContext;
import be.fenridex.spring.util.PropertyMappings;
import be.fenridex.util.CookieUtils;

import java.util.Collections;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.Cookie;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The parts a servlet container starts (environment-specific Spring and log4j configuration, the log4j
 * admin page, the language filter), driven as the container drives them.
 */
public class WebTierTest {

	@After
	public void signOut() {
		// Clearing after each test keeps a signed-in principal from leaking into the next test on
		// the same thread.
		SecurityContextHolder.clearContext();
	}

	/**
	 * Signs in a principal whose only NT group is the given one, then serves one GET to a new
	 * servlet; parameters come as name, value pairs, so an odd count fails with an index error.
	 */
	private MockHttpServletResponse admin(String group, String... parameters) throws Exception {
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(new IntranetUserPrincipal("BO1",
				UserPrincipal.Type.IIBINT, Collections.singleton(new NTGroupPrincipal(group))), null));
		Log4jAdminServlet servlet = new Log4jAdminServlet();
		servlet.init(new MockServletConfig());
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/log4j");
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void log4jAdminPageListsAndUpdatesLoggers() throws Exception {
		// Asking for the logger creates it, so the page has it to list.
		Logger.getLogger("be.test.admin");
		String page = admin("GS_A015H").getContentAsString();
		Assert.assertTrue(page.contains("<tr class=\"even\"><td>root</td>"));
		Assert.assertTrue(page.contains("<td>be.test.admin</td>"));
		Assert.assertTrue(page.contains("value=\"be.test.admin#DEBUG\""));

		// The empty 'loggers' value is sent alongside a real one, and only the real one changes a
		// level.
		page = admin("GS_A015H", "action", "Update", "loggers", "", "loggers", "be.test.admin#DEBUG").getContentAsString();
		Assert.assertEquals(Level.DEBUG, Logger.getLogger("be.test.admin").getLevel());
		Assert.assertTrue(page.contains("<div class=\"messageBox\">Following loggers were changed:<br/>Logger be.test.admin level set to DEBUG"));

		// names with a dollar sign: a nested class's logger and appender
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		// The anonymous appender's class is WebTierTest$1, the first anonymous class in this file,
		// which the page shows beside the appender's name.
		appender.setName("nested");
		Logger.getLogger("be.test.Outer$Inner").addAppender(appender);
		page = admin("GS_A015H", "action", "Update", "loggers", "be.test.Outer$Inner#INFO").getContentAsString();
		Assert.assertEquals(Level.INFO, Logger.getLogger("be.test.Outer$Inner").getLevel());
		Assert.assertTrue(page.contains("Logger be.test.Outer$Inner level set to INFO"));
		Assert.assertTrue(page.contains("<td>nested</td><td>" + WebTierTest.class.getName() + "$1</td>"));

		// Only GS_A015H is let in; another group gets 403, and, as the check after the next one
		// shows, an update it sends changes nothing.
		Assert.assertEquals(403, admin("GS_OTHER").getStatus());
		Assert.assertEquals(403, admin("GS_OTHER", "action", "Update", "loggers", "be.test.admin#ERROR").getStatus());
		Assert.assertEquals(Level.DEBUG, Logger.getLogger("be.test.admin").getLevel());
	}

	@Test
	public void log4jConfigListenerAppliesTheEnvironmentsFile() {
		MockServletContext servletContext = new MockServletContext();
		servletContext.addInitParameter("log4jConfigLocation", "/log4jtest");
		new Log4jConfigListener().contextInitialized(new ServletContextEvent(servletContext));
		Assert.assertEquals(Level.WARN, Logger.getLogger("be.test.listener").getLevel());

		// Clearing the level first shows that the second start, with a refresh interval, applies
		// the file again.
		Logger.getLogger("be.test.listener").setLevel(null);
		servletContext.addInitParameter("log4jRefreshInterval", "600000");
		new Log4jConfigListener().contextInitialized(new ServletContextEvent(servletContext));
		Assert.assertEquals(Level.WARN, Logger.getLogger("be.test.listener").getLevel());

		servletContext = new MockServletContext();
		servletContext.addInitParameter("log4jConfigLocation", "/nowhere");
		try {
			new Log4jConfigListener().contextInitialized(new ServletContextEvent(servletContext));
			Assert.fail();
		} catch (IllegalArgumentException e) {
			// With no environment set, the listener looks for log4j.localhost.properties inside
			// the configured folder.
			Assert.assertTrue(e.getMessage().contains("/nowhere/log4j.localhost.properties"));
		}
	}

	@Test
	public void environmentAwareContextStartsWithEnvironmentProperties() {
		MockServletContext servletContext = new MockServletContext();
		servletContext.addInitParameter(ContextLoader.CONTEXT_CLASS_PARAM, EnvironmentAwareApplicationContext.class.getName());
		// The ${environment} placeholder in the config location is resolved by the context class
		// set above.
		servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, "classpath:${environment}/beans.xml");
		ContextLoaderListener listener = new ContextLoaderListener();
		listener.contextInitialized(new ServletContextEvent(servletContext));
		try {
			PropertyMappings mappings = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext).getBean(PropertyMappings.class);
			Assert.assertTrue(mappings.isApplicationNameVConnect());
			Assert.assertEquals("noreply@fenridex.be", mappings.getNoReplyAddress());
		} finally {
			// Closing the context in finally releases its beans even when an assertion fails.
			listener.contextDestroyed(new ServletContextEvent(servletContext));
		}
	}

	@Test
	public void languageCookieOfTheJunctionWins() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// A cookie carrying the junction prefix before TAAL wins over the plain TAAL cookie.
		request.setCookies(new Cookie("AMWEBJCT!%2Fapp!TAAL", "F"), new Cookie("TAAL", "N"), new Cookie("OTHER", "E"));
		Assert.assertEquals("F", CookieUtils.getCookie(request, "TAAL"));
		Assert.assertNotNull(getClass().getResource("/META-INF/resources/resources/be/fenridex/i18n/filter/resources/chooseLanguage2.html"));
		Assert.assertNotNull(getClass().getResource("/META-INF/resources/resources/be/fenridex/i18n/filter/resources/chooseLanguage3.html"));
	}
}
