/*
 * Checks LanguageFilter.doFilterInternal against strict EasyMock mocks of the request, session,
 * application context and locale resolver. Each test records the calls it expects, replays every
 * mock, configures the filter through its setters and runs one pass. The cases cover a cookie that
 * differs from the session locale, one that matches it, a URI mapping that overrides the cookie,
 * and a missing cookie, which must lead to a redirect to a language-choice page whose URL carries
 * the Referer and the cookie name.
 */
package be.fenridex.i18n.filter;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.createNiceMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

import be.fenridex.i18n.event.LanguageChangedEvent;
import be.fenridex.util.LocaleUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.internal.runners.JUnit4ClassRunner;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.web.servlet.LocaleResolver;

@RunWith(JUnit4ClassRunner.class)
public class LanguageFilterTest {
	/**
	 * Passed to setLanguageCookieName and expected as the cookieName query parameter; the cookies
	 * built in the tests use the same literal, so the filter finds them.
	 */
	private static final String LANGUAGE_COOKIE_NAME = "TAAL_COOKIE";

	private LanguageFilter languageFilter;
	private HttpServletRequest request;
	private HttpSession session;
	private HttpServletResponse response;
	private FilterChain filterChain;
	private ApplicationContext applicationContext;
	private LocaleResolver localeResolver;

	@Before
	public void initialize() {
		languageFilter = new LanguageFilter();

		// createMock gives strict-on-unknown mocks: after replay, any call with no recorded
		// expectation throws, so each test lists every call the filter may make on them.
		request = (HttpServletRequest) createMock(HttpServletRequest.class);
		// Recorded for every test, but request is never passed to verify, so the filter is not
		// required to read these.
		expect(request.getLocales()).andReturn(
				Collections.enumeration(Arrays.asList(new Locale[] {
						new Locale("nl", "BE"), new Locale("fr", "BE") })));
		// anyTimes lets the filter read this header any number of times, including zero.
		expect(request.getHeader("X-Forwarded-Host")).andReturn("").anyTimes();
		session = (HttpSession) createMock(HttpSession.class);
		expect(request.getSession(true)).andReturn(session);
		response = (HttpServletResponse) createMock(HttpServletResponse.class);
		// A nice mock accepts doFilter and any other call without expectations, so passing the
		// request down the chain needs no recording.
		filterChain = (FilterChain) createNiceMock(FilterChain.class);
		applicationContext = (ApplicationContext) createMock(ApplicationContext.class);
		localeResolver = (LocaleResolver) createMock(LocaleResolver.class);
	}

	@Test
	public void languageChanged() throws ServletException, IOException {
		expect(request.getRequestURI()).andReturn("/spring/some-flow");
		expect(request.getCookies()).andReturn(
				new Cookie[] { new Cookie("TAAL_COOKIE", "N") });
		// The session reports the locale for "F" while the cookie says "N", which is the mismatch
		// that should trigger a change.
		expect(
				session.getAttribute(LanguageFilter.LOCALE_SESSION_ATTRIBUTE_NAME))
				.andReturn(LocaleUtils.getLocale("F")).anyTimes();
		Locale newLocale = LocaleUtils.getLocale("N");
		// These three expectations describe the change path: store the cookie's locale in the
		// session, publish a LanguageChangedEvent carrying it, and push it to the locale resolver.
		session.setAttribute(LanguageFilter.LOCALE_SESSION_ATTRIBUTE_NAME,
				newLocale);
		expectLastCall();
		applicationContext.publishEvent(new LanguageChangedEvent(languageFilter,
				newLocale));
		expectLastCall();
		localeResolver.setLocale(request, response, newLocale);
		expectLastCall();

		replay(request, session, response, filterChain, localeResolver, applicationContext);
		languageFilter.setLanguageCookieName(LANGUAGE_COOKIE_NAME);
		languageFilter.setApplicationContext(applicationContext);
		languageFilter.setLocaleResolver(localeResolver);
		languageFilter.doFilterInternal(request, response, filterChain);
		// Verifying localeResolver and applicationContext fails the test if setLocale or
		// publishEvent was never called; request and session are left unverified.
		verify(localeResolver, applicationContext);
	}

	@Test
	public void languageUnchanged() throws ServletException, IOException {
		expect(request.getRequestURI()).andReturn("/spring/some-flow");
		expect(request.getCookies()).andReturn(
				new Cookie[] { new Cookie("TAAL_COOKIE", "N") });
		// Session and cookie both give "N", so no locale change is expected.
		expect(
				session.getAttribute(LanguageFilter.LOCALE_SESSION_ATTRIBUTE_NAME))
				.andReturn(LocaleUtils.getLocale("N")).anyTimes();

		replay(request, session, response, filterChain, localeResolver, applicationContext);
		languageFilter.setLanguageCookieName(LANGUAGE_COOKIE_NAME);
		languageFilter.setApplicationContext(applicationContext);
		languageFilter.setLocaleResolver(localeResolver);
		languageFilter.doFilterInternal(request, response, filterChain);
		// localeResolver has no expectations, so this passes only if the filter made no call to
		// it; a publishEvent would already have thrown on the strict applicationContext.
		verify(localeResolver);
	}

	@Test
	public void languageOverrideByUrl() throws ServletException, IOException {
		// Both cookie and session say "N", yet the expected new locale is "F", which can only come
		// from the URI mapping set below.
		expect(request.getRequestURI()).andReturn(
				"/content/go/fr/something");
		expect(request.getCookies()).andReturn(
				new Cookie[] { new Cookie("TAAL_COOKIE", "N") });
		expect(
				session.getAttribute(LanguageFilter.LOCALE_SESSION_ATTRIBUTE_NAME))
				.andReturn(LocaleUtils.getLocale("N")).anyTimes();
		Locale newLocale = LocaleUtils.getLocale("F");
		session.setAttribute(LanguageFilter.LOCALE_SESSION_ATTRIBUTE_NAME,
				newLocale);
		expectLastCall();
		applicationContext.publishEvent(new LanguageChangedEvent(languageFilter,
				newLocale));
		expectLastCall();
		localeResolver.setLocale(request, response, newLocale);
		expectLastCall();

		replay(request, session, response, filterChain, localeResolver, applicationContext);
		languageFilter.setLanguageCookieName(LANGUAGE_COOKIE_NAME);
		languageFilter.setApplicationContext(applicationContext);
		languageFilter.setLocaleResolver(localeResolver);
		Properties uriPartLanguageCodeMappings = new Properties();
		// Maps the URI part "/content/go/fr/" to code "F", so the request URI above should select
		// that locale over the cookie.
		uriPartLanguageCodeMappings.setProperty("/content/go/fr/", "F");
		languageFilter.setUriPartLanguageCodeMappings(uriPartLanguageCodeMappings);
		languageFilter.doFilterInternal(request, response, filterChain);
		verify(localeResolver, applicationContext);
	}

	@Test
	public void sendRedirectToLanguage2Page() throws ServletException,
			IOException {
		expect(request.getRequestURI()).andReturn("/spring/some-flow");
		expect(request.getRequestURL()).andReturn(
				new StringBuffer("/spring/some-flow"));
		// No cookies at all sends the filter down the redirect path instead of the locale-change
		// path.
		expect(request.getCookies()).andReturn(null);
		expect(request.getHeader("Referer")).andReturn("http://localhost/context/spring/some-flow");
		expect(request.getHeaderNames()).andReturn(
				Collections.enumeration(Collections.emptyList()));
		expect(request.getContextPath()).andReturn("/context");
		// The url parameter is the Referer URL-encoded, ":" as %3A and "/" as %2F, and the path
		// starts with the "/context" context path; with no supported-languages count set,
		// chooseLanguage2 is expected.
		response
				.sendRedirect("/context/resources/be/fenridex/i18n/filter/resources/chooseLanguage2.html?url=http%3A%2F%2Flocalhost%2Fcontext%2Fspring%2Fsome-flow&cookieName=TAAL_COOKIE");
		expectLastCall();
		replay(request, session, response, filterChain, localeResolver, applicationContext);
		languageFilter.setLanguageCookieName(LANGUAGE_COOKIE_NAME);
		languageFilter.setApplicationContext(applicationContext);
		languageFilter.setLocaleResolver(localeResolver);
		languageFilter.doFilterInternal(request, response, filterChain);
		verify(localeResolver);
	}

	@Test
	public void sendRedirectToLanguage3Page() throws ServletException,
			IOException {
		expect(request.getRequestURI()).andReturn("/spring/some-flow");
		expect(request.getRequestURL()).andReturn(
				new StringBuffer("/spring/some-flow"));
		expect(request.getCookies()).andReturn(null);
		expect(request.getHeader("Referer")).andReturn("http://localhost/context/spring/some-flow");
		expect(request.getHeaderNames()).andReturn(
				Collections.enumeration(Collections.emptyList()));
		expect(request.getContextPath()).andReturn("/context");
		response
				.sendRedirect("/context/resources/be/fenridex/i18n/filter/resources/chooseLanguage3.html?url=http%3A%2F%2Flocalhost%2Fcontext%2Fspring%2Fsome-flow&cookieName=TAAL_COOKIE");
		expectLastCall();
		replay(request, session, response, filterChain, localeResolver, applicationContext);
		languageFilter.setLanguageCookieName(LANGUAGE_COOKIE_NAME);
		languageFilter.setApplicationContext(applicationContext);
		languageFilter.setLocaleResolver(localeResolver);
		// With three supported languages the same request must redirect to chooseLanguage3 instead
		// of chooseLanguage2.
		languageFilter.setSupportedLanguages(3);
		languageFilter.doFilterInternal(request, response, filterChain);
		verify(localeResolver);
	}

	@Test
	public void portimaBridgeRedirectToLanguagePage() throws ServletException,
			IOException {
		expect(request.getRequestURI()).andReturn("/portima.jsp");
		expect(request.getRequestURL()).andReturn(
				new StringBuffer("/portima.jsp"));
		expect(request.getCookies()).andReturn(null);
		// The Referer host contains the suffix passed to setPortimaUrl below, which should make
		// the filter rewrite the return URL.
		expect(request.getHeader("Referer")).andReturn("http://localhost.portima/context/portima.jsp");
		expect(request.getHeaderNames()).andReturn(
				Collections.enumeration(Collections.emptyList()));
		expect(request.getContextPath()).andReturn("/context");
		response
				.sendRedirect("/context/resources/be/fenridex/i18n/filter/resources/chooseLanguage2.html?url=http%3A%2F%2Flocalhost.portima%2Fcontext%2Fhome%2FLogin.html&cookieName=TAAL_COOKIE");
		expectLastCall();
		replay(request, session, response, filterChain, localeResolver, applicationContext);
		languageFilter.setLanguageCookieName(LANGUAGE_COOKIE_NAME);
		languageFilter.setApplicationContext(applicationContext);
		languageFilter.setLocaleResolver(localeResolver);
		languageFilter.setPortimaUrl(".portima");
		Properties portimaUrlMappings = new Properties();
		// Maps the requested path to the page that the language-choice screen should send the user
		// back to.
		portimaUrlMappings.setProperty("/portima.jsp", "/home/Login.html");
		languageFilter.setPortimaUrlMappings(portimaUrlMappings);
		languageFilter.doFilterInternal(request, response, filterChain);
		verify(localeResolver);
	}

}
