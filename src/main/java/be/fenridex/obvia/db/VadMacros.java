/*
 * Looks up translated labels and texts through a Spring MessageSource, using a locale derived once
 * from the language string at construction.
 */
package be.fenridex.obvia.db;

import be.fenridex.obvia.util.XMLString;
import be.fenridex.util.LocaleUtils;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.util.Assert;

/**
 * Resolves message keys through a Spring {@link MessageSource} for the locale
 * of the given language.
 *
 */
public class VadMacros {
    private MessageSource ms;
    private Locale locale;
    private String language;
    
    public VadMacros(MessageSource ms, String language) {
        Assert.notNull(ms);
        this.ms = ms;
        this.locale = LocaleUtils.getLocale(language);
        this.language = language;
    }

    public void close() {}

    public void flush() {}

    public void refreshCache() {}

    public String getLabel2Key(String language, String key) {
        // Uses the locale fixed in the constructor rather than the language argument. A missing
        // key returns the key in square brackets, so "title" yields "[title]".
        return this.ms.getMessage(key, null, "["+key+"]", locale);
    }

    public String getText2Key(String language, String key) {
        String res = this.ms.getMessage(key, null, "["+key+"]", locale);
        // Does the same lookup, then passes the result through XMLString.changeUnicodeToLetters
        // before returning it.
        return XMLString.changeUnicodeToLetters(res);
    }

    public String getLanguage() {
        return this.language;
    }
}
