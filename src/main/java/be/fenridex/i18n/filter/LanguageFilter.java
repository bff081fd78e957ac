/*
 * Makes sure each request on an existing session carries a chosen language, taken from a cookie or
 * from the URI. If neither gives a code, it redirects to a static language choice page and passes
 * along the URL to return to and the cookie name. Otherwise it turns the code into a Locale, and
 * only when that differs from the one stored in the session does it store it, hand it to the
 * LocaleResolver and publish a LanguageChangedEvent. The request then goes down the chain wrapped,
 * so that the chosen locale is reported first.
 */
package be.fenridex.i18n.filter;

import be.fenridex.i18n.event.LanguageChangedEvent;
import be.fenridex.util.CookieUtils;
import be.fenridex.util.LocaleUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

public class LanguageFilter extends OncePerRequestFilter implements Filter {

	private static final Logger logger = Logger.getLogger(LanguageFilter.class);

	/**
	 * The key is prefixed with the class name so it cannot clash with other session attributes.
	 */
	static final String LOCALE_SESSION_ATTRIBUTE_NAME = LanguageFilter.class.getName() + "_LOCALE_SESSION_ATTRIBUTE_NAME";

	private static final String DEFAULT_LANGUAGE_COOKIE_NAME = "VADTRIOTAAL";
	private static final String DEFAULT_LANGUAGE_CODE = "N";

	private ApplicationContext applicationContext;

	private LocaleResolver localeResolver;

	private String defaultLanguageCode = DEFAULT_LANGUAGE_CODE;
	private String languageCookieName = DEFAULT_LANGUAGE_COOKIE_NAME;
	private int supportedLanguages = 2;
	private String portimaUrl;
	private Properties portimaUrlMappings;
	private Properties uriPartLanguageCodeMappings;

	@Override
	protected void initFilterBean() throws ServletException {
		// The application context is always replaced here, so a value given through
		// setApplicationContext does not survive initialisation.
		super.initFilterBean();

		// Initialize applicationContext
		this.applicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());

		// Initialize localeResolver
		// uses first found LocalResolver in applicationContext or uses SessionLocalResolver
		Map<String, LocaleResolver> localeResolverBeansMap = this.applicationContext.getBeansOfType(LocaleResolver.class, false, false);
		if (localeResolverBeansMap != null) {
			logger.debug("Locale resolvers found in applicationContext: " + localeResolverBeansMap);
			Iterator<LocaleResolver> localeResolverBeansIterator = localeResolverBeansMap.values().iterator();
			// Which resolver counts as first depends on the map's iteration order, and a resolver
			// found here replaces any value set through setLocaleResolver.
			if (localeResolverBeansIterator.hasNext()) {
				this.localeResolver = localeResolverBeansIterator.next();
				logger.debug("Using first available localeResolver: " + this.localeResolver.getClass().getName());
			}
		}
		// The SessionLocaleResolver fallback is used only when the context has no LocaleResolver
		// bean and none was set.
		if (this.localeResolver == null) {
			this.localeResolver = new SessionLocaleResolver();
			logger.debug("No locale resolvers were available in the applicationContext using default: " + this.localeResolver.getClass().getName());
		}
	}

	@Override
	protected void doFilterInternal(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain) throws ServletException, IOException {

		// retrieve current language cookie
		String taalCode = CookieUtils.getCookie(request, this.languageCookieName);

		// get our URI part
		String requestURI = request.getRequestURI();

		// override the cookie with the given URI language code
		if (this.uriPartLanguageCodeMappings != null) {
			// The first key found in the Properties iteration order wins, and that order is
			// hash-based, not file order. So if two keys both occur in the URI, which one applies
			// is not fixed.
			for (Iterator it = this.uriPartLanguageCodeMappings.keySet().iterator(); it.hasNext(); ) {
				String uriPart = (String) it.next();
				if (requestURI.indexOf(uriPart) >= 0) {
					taalCode = (String) this.uriPartLanguageCodeMappings.get(uriPart);
					break;
				}
			}
		}

		ServletRequest newRequest = request;
		// Requests for the language choice pages themselves skip all of this. Without that, a
		// visitor with no cookie would be redirected back to the choice page over and over.
		if (requestURI.indexOf("be/fenridex/i18n/filter/resources") < 0) {
			if (taalCode == null || "".equals(taalCode)) {

				if (logger.isDebugEnabled()) {
					logger.debug("X-Forwarded-Host header value: " + request.getHeader("X-Forwarded-Host"));
					Enumeration en = request.getHeaderNames();
					String headerName;
					while (en.hasMoreElements()) {
						headerName = (String) en.nextElement();
						logger.debug("HTTP Header: " + headerName + " = " + request.getHeader(headerName));
					}
				}

				// read original requested URL
				String requestedUrl = request.getHeader("Referer");
				// When there is no Referer, the URL of the current request is used as the place to
				// return to.
				if (requestedUrl == null || "".equals(requestedUrl)) {
					requestedUrl = request.getRequestURL().toString();
				}

				// replace the first matching part of the url by its configured mapping
				if (this.portimaUrl != null && (requestedUrl.indexOf(this.portimaUrl) > 0)) {
					String vmpUrl;
					for (Iterator it = this.portimaUrlMappings.keySet().iterator(); it.hasNext(); ) {
						vmpUrl = (String) it.next();
						if (requestedUrl.contains(vmpUrl)) {
							// replace swaps every occurrence of the matched key, not just the
							// first one, and then the loop stops.
							requestedUrl = requestedUrl.replace(vmpUrl, (String) this.portimaUrlMappings.get(vmpUrl));
							break;
						}
					}
				}

				// no language chosen yet so redirect to the language choice page
				String resourceUrl = null;
				// Any value other than 2, such as 1 or 4, gets the three-language page.
				if (this.supportedLanguages == 2) {
					resourceUrl = request.getContextPath() + "/resources/be/fenridex/i18n/filter/resources/chooseLanguage2.html";
				} else {
					resourceUrl = request.getContextPath() + "/resources/be/fenridex/i18n/filter/resources/chooseLanguage3.html";
				}
				response.sendRedirect(resourceUrl + "?url=" + URLEncoder.encode(requestedUrl, "UTF-8") + "&cookieName=" + URLEncoder.encode(this.languageCookieName, "UTF-8"));
				return;
			}

			Locale locale = LocaleUtils.getLocale(taalCode, this.defaultLanguageCode);

			// shouldNotFilter has already skipped requests that have no session, so this returns
			// the existing session.
			HttpSession session = request.getSession(true);

			Locale oldLocale = null;
			if (session != null && session.getAttribute(LOCALE_SESSION_ATTRIBUTE_NAME) != null) {
				oldLocale = (Locale) session.getAttribute(LOCALE_SESSION_ATTRIBUTE_NAME);
			}
			// The first time through, oldLocale is null and equals returns false, so the locale is
			// stored and the event fires. After that it fires only on a real change.
			if (!locale.equals(oldLocale)) {
				if (session != null) {
					session.setAttribute(LOCALE_SESSION_ATTRIBUTE_NAME, locale);
				}
				this.localeResolver.setLocale(request, response, locale);
				this.applicationContext.publishEvent(new LanguageChangedEvent(this, locale));
			}

			// add preferred locale at the front of the list of existing locales
			newRequest = new WrappedServletRequest(request, locale);
			logger.debug("new request: " + newRequest);
		}

		// continue chain
		chain.doFilter(newRequest, response);
	}

	public void setApplicationContext(final ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setLocaleResolver(final LocaleResolver localeResolver) {
		this.localeResolver = localeResolver;
	}

	public void setDefaultLanguageCode(final String defaultLanguageCode) {
		this.defaultLanguageCode = defaultLanguageCode;
	}

	public void setLanguageCookieName(final String languageCookieName) {
		this.languageCookieName = languageCookieName;
	}

	/**
	 * The Integer is unboxed into the int field.
	 */
	public void setSupportedLanguages(final Integer supportedLanguages) {
		this.supportedLanguages = supportedLanguages;
	}

	public void setPortimaUrl(final String portimaUrl) {
		this.portimaUrl = portimaUrl;
	}

	public void setPortimaUrlMappings(final Properties portimaUrlMappings) {
		this.portimaUrlMappings = portimaUrlMappings;
	}

	public void setUriPartLanguageCodeMappings(final Properties uriPartLanguageCodeMappings) {
		this.uriPartLanguageCodeMappings = uriPartLanguageCodeMappings;
	}

	@Override
	protected boolean shouldNotFilter(final HttpServletRequest request) throws ServletException {
		// Requests without an existing session pass through untouched, so the first request of a
		// visit is never redirected or wrapped.
		if (request.getSession(false) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Reports the chosen locale as the main one and as the head of the locale list, and leaves
	 * every other request method to the wrapped request.
	 */
	private static class WrappedServletRequest extends HttpServletRequestWrapper {

		private final Locale preferredLocale;

		private final List<Locale> locales;

		public WrappedServletRequest(final HttpServletRequest request, final Locale preferredLocale) {
			super(request);
			this.preferredLocale = preferredLocale;
			// Collections.list copies the enumeration into a new modifiable ArrayList, so
			// inserting at index 0 here does not touch the original request.
			this.locales = Collections.list(request.getLocales());
			this.locales.add(0, preferredLocale); // add at front
		}

		@Override
		public Locale getLocale() {
			return this.preferredLocale;
		}

		@Override
		public Enumeration getLocales() {
			// Each call returns a new enumeration over the same list, so callers may walk it more
			// than once.
			return Collections.enumeration(this.locales);
		}

		@Override
		public String toString() {
			// Builds the text used in the debug log, such as "preferred locales: [nl en_US ]" with
			// a trailing space before the bracket.
			StringBuilder sb = new StringBuilder("preferred locales: [");
			for (Locale locale : this.locales) {
				sb.append(locale.toString()).append(" ");
			}
			sb.append("]");
			return sb.toString();
		}
	}

}
