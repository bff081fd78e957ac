/*
 * Implements MonitoringItemFormatter with all three format methods returning null whatever map
 * they get, for tests that need a formatter producing no text.
 */
package be.fenridex.monitoring.util;

import be.fenridex.monitoring.MonitoringItemFormatter;

import java.util.Map;

/**
 * Formats item, infringement and commission alike as null.
 */
public class NullStringMonitoringItemFormatter implements MonitoringItemFormatter {

	public String formatItem(Map<Object, Object> values) {
		return null;
	}

	public String formatInfringement(Map<Object, Object> values) {
		return null;
	}

	public String formatCommission(Map<Object, Object> values) {
		return null;
	}
}
