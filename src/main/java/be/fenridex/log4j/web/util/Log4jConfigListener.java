package be.fenridex.log4j.web.util;

import be.brarerix.trionet.util.Environment;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;
import org.springframework.util.Log4jConfigurer;
import org.springframework.util.ResourceUtils;
import org.springframework.util.SystemPropertyUtils;
import org.springframework.web.util.WebUtils;

/**
 * Extension of Spring Framework's
 * <code>Log4jConfigListener</code> that adds support for Environment-specific
 * log4j configuration files. The <code>log4jConfigLocation</code> config
 * parameter is treated as a directory. If, for example, it is set to
 * <code>/WEB-INF</code>, and the Environment is the
 * <code>uat</code> environment, the
 * <code>Log4jConfigListener</code> loads the following file:
 * <ul>
 * <li>WEB-INF/log4j.uat.properties</li>
 * </ul>
 * If the parameter is not set, the default Spring behaviour is used.
 */
public class Log4jConfigListener extends
		org.springframework.web.util.Log4jConfigListener implements
		ServletContextListener {

	private static final String LOG4J_CONFIG_FILE_PREFIX = "log4j.";

	private static final String LOG4J_CONFIG_FILE_SUFFIX = ".properties";

	@Override
	public void contextInitialized(final ServletContextEvent event) {

		// Find log4j config
		final ServletContext servletContext = event.getServletContext();
		final String location = servletContext
				.getInitParameter("log4jConfigLocation");
		if (location != null) {

			// Retrieve current Environment
			final Environment env = Environment.getRunningEnvironment();

			// Find Environment-specific log4j config
			String envLocation = location
					+ (location.endsWith("/") || location.endsWith("\\") ? ""
							: "/") + LOG4J_CONFIG_FILE_PREFIX + env.getName()
					+ LOG4J_CONFIG_FILE_SUFFIX;
			// From a parameter of /WEB-INF and the uat environment, envLocation is
			// /WEB-INF/log4j.uat.properties. A trailing slash or backslash on the parameter does
			// not get a second separator.
			try {
				URL urlLocation = null;
				// A non-URL location is read as a servlet context resource. First ${...}
				// placeholders are resolved from system properties, then a leading slash is added,
				// since getResource expects a path starting with "/".
				if (!ResourceUtils.isUrl(envLocation)) {
					// Try to load property file with location as servlet context resource
					envLocation = SystemPropertyUtils
							.resolvePlaceholders(envLocation);
					if (!envLocation.startsWith("/")) {
						envLocation = "/" + envLocation;
					}
					urlLocation = servletContext.getResource(envLocation);
					// getResource returns null for a missing file. This becomes an
					// IllegalArgumentException, so a missing environment file stops initialisation
					// instead of leaving log4j unconfigured.
					if (urlLocation == null) {
						throw new FileNotFoundException("Log4j config file [" + envLocation + "] not found");
					}
				} else {
					// Try to load property file with location as URL
					urlLocation = new URL(envLocation);
				}

				servletContext
						.log("Initializing log4j from [" + urlLocation + "]");

				final String intervalString = servletContext
						.getInitParameter("log4jRefreshInterval");
				if (intervalString != null) {
					// Initialize with refresh interval, i.e. with log4j's
					// watchdog thread,
					// checking the file in the background.
					try {
						// Log4jConfigurer takes the interval in milliseconds and is given a real
						// file path or URL rather than the resource URL.
						final long refreshInterval = Long
								.parseLong(intervalString);
						Log4jConfigurer.initLogging(ResourceUtils.isUrl(envLocation) ? envLocation
								: WebUtils.getRealPath(servletContext, envLocation), refreshInterval);
					} catch (final NumberFormatException ex) {
						throw new IllegalArgumentException(
								"Invalid 'log4jRefreshInterval' parameter: "
										+ ex.getMessage());
					}
				} else if (urlLocation.toString().toLowerCase()
						.endsWith(".xml")) {
					DOMConfigurator.configure(urlLocation);
				} else {
					PropertyConfigurator.configure(urlLocation);
				}
			} catch (final MalformedURLException e) {
				// Both failures propagate out of contextInitialized as IllegalArgumentException.
				throw new IllegalArgumentException(
						"Invalid 'log4jConfigLocation': " + e.getMessage());
			} catch (final FileNotFoundException ex) {
				throw new IllegalArgumentException(
						"Invalid 'log4jConfigLocation' parameter: " + ex.getMessage());
			}
		} else {
			// Without log4jConfigLocation the plain Spring behaviour applies.
			super.contextInitialized(event);
		}
	}
}
