/*
 * Outcome that sends a redirect to a URL fixed at construction, optionally with URL-encoded query
 * parameters appended. execute passes that URL through encodeActionURL before redirecting.
 */
package be.fenridex.jsf;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

/**
 * Simple redirect outcome. Uses the externalContext from the facesContext to redirect
 * the caller to the configured URL.
 */
public class RedirectOutcome implements Outcome {

	private final String url;
  
  private static final Logger LOG = Logger.getLogger(RedirectOutcome.class);
   
  /**
	 * Constructor 
	 * @param url
	 */
	public RedirectOutcome(String url) {
		// Rejects null and empty input, but a blank string of spaces passes this constructor
		// untrimmed.
		if (url == null || "".equals(url)) 
			throw new IllegalArgumentException("Url parameter cannot be null or empty.");
		this.url = url;
    LOG.info("URL: " + this.url);
	}

	/**
	 * Constructor
	 * @param url
	 * @param parameters
	 */
	public RedirectOutcome(String url, Map<String, String> parameters) {
		if (url == null || "".equals(url)) 
			throw new IllegalArgumentException("Url parameter cannot be null or empty.");
		// The URL is trimmed only after the check, then parameters are appended once.
		this.url = urlWithParams(url.trim(), parameters);
	}

	public void execute(FacesContext facesContext) throws IOException {
	  ExternalContext externalContext = facesContext.getExternalContext();
		// encodeActionURL lets the container rewrite the URL, for example to carry the session.
		String redirectUrl = externalContext.encodeActionURL(url);
    LOG.info("URL: " + url);
    externalContext.redirect(redirectUrl);
  }

	private String urlWithParams(String url, Map<String, String> parameters) {
		StringBuilder strBuilder = new StringBuilder(url);
		if (parameters != null && parameters.size() > 0)		{
			// A '?' found after the first character counts as an existing query. Otherwise '?' is
			// appended before the parameters.
			if (url.indexOf('?') <= 0)				{
				strBuilder.append("?");
			}
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				try {
					// The '&' separator is skipped right after '?' or '&'. For /page with a=1 and
					// b="x y", the result is /page?a=1&b=x+y. For /page?x=1, the result is
					// /page?x=1&a=1. A null value gives key= and parameter order follows map
					// iteration.
					strBuilder.append((strBuilder.toString().endsWith("&") || strBuilder.toString().endsWith("?") ? "" : "&"))
					  .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					  .append("=")
					  .append((entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : ""));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return strBuilder.toString();
	}
}
