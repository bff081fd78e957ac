package be.fenridex.monitoring.util;

import be.fenridex.monitoring.impl.KeyValueMonitorinItemFormater;

import java.util.Map;

/**
 * Formats item, infringement and commission alike as <code>name=value</code> pairs separated by ';'.
 */
public class DefaultMonitoringItemFormatter extends KeyValueMonitorinItemFormater {

	@Override
	public String formatInfringement(Map<Object, Object> values) {
		// Delegating keeps infringements in the item format, so a change to formatItem changes all
		// three.
		return formatItem(values);
	}

	@Override
	public String formatCommission(Map<Object, Object> values) {
		return formatItem(values);
	}
}
