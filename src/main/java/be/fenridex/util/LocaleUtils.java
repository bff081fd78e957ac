package be.fenridex.util;

import java.util.Locale;

import org.apache.log4j.Logger;

public class LocaleUtils {

  private static final Logger LOG = Logger.getLogger(LocaleUtils.class);

  /**
   * Return the Locale for the System language code
   * 
   * @param languageCode
   *          system language code: E (English), F (French), N (Dutch)
   * @return Locale
   * @throws IllegalArgumentException
   *           when unsupported system language code
   */
  public static Locale getLocale(String languageCode) {
    if ("E".equals(languageCode)) { // E (English)
      LOG.debug("Set Great Britain English locale");
      return new Locale("en", "GB"); //$NON-NLS-1$ //$NON-NLS-2$
    } else if ("F".equals(languageCode)) { // F (French)
      LOG.debug("Set Belgium French locale");
      return new Locale("fr", "BE"); //$NON-NLS-1$ //$NON-NLS-2$
    } else if ("N".equals(languageCode)) { // N (Dutch)
      LOG.debug("Set Belgium Dutch locale");
      return new Locale("nl", "BE"); //$NON-NLS-1$ //$NON-NLS-2$
    } else {
      throw new IllegalArgumentException("languageCode '" + languageCode + "'");
    }
  }

  /**
   * Return the Locale for the given System language code if known. Return the Locale of the default language code otherwise (no
   * exception).
   * 
   * @param languageCode
   *          system language code
   * @param defaultLanguageCode
   *          system language code e.g. E (English), F (French), N(Dutch)
   * @return Locale
   * @throws IllegalArgumentException
   *           when unsupported default language code
   */
  public static Locale getLocale(String languageCode, String defaultLanguageCode) {
    if ((languageCode == null) || "".equals(languageCode)) { //$NON-NLS-1$
      return getLocale(defaultLanguageCode);
    }
    try {
      return getLocale(languageCode);
    } catch (IllegalArgumentException e) {
      LOG.info("Unsupported language code: " + e); //$NON-NLS-1$
      return getLocale(defaultLanguageCode);
    }
  }

  /**
   * Return the System language code for the Locale
   * 
   * @param locale
   *          Locale
   * @return N, F or E for Dutch, French or English; null otherwise
   */
  public static String getLanguageCode(Locale locale) {
    String language = locale.getLanguage();
    if ("nl".equals(language)) {
      return "N";
    } else if ("fr".equals(language)) {
      return "F";
    } else if ("en".equals(language)) {
      return "E";
    } else {
      return null;
    }
  }

}
