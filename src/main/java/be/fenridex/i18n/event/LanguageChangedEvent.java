/*
 * Carries a session's new locale as a Spring application event; two events are equal when both
 * their source and their locale are equal.
 */
package be.fenridex.i18n.event;

import java.util.Locale;

import org.springframework.context.ApplicationEvent;

/**
 * Published by the LanguageFilter when the locale of a session changes.
 */
public class LanguageChangedEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final Locale locale;

	public LanguageChangedEvent(Object source, Locale locale) {
		super(source);
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LanguageChangedEvent && getSource().equals(((LanguageChangedEvent) other).getSource())
				&& locale.equals(((LanguageChangedEvent) other).getLocale());
	}

	@Override
	public int hashCode() {
		// Hashing only the locale stays consistent with equals, since equal events always have
		// equal locales.
		return locale.hashCode();
	}
}
