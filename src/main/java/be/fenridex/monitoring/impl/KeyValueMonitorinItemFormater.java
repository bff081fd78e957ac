package be.fenridex.monitoring.impl;

import be.fenridex.monitoring.MonitoringItemFormatter;

import java.util.Map;

/**
 * Formats the monitored items as <code>name=value</code> pairs separated by ';'.
 * Gives no infringement nor commission, so those of the annotation apply.
 */
public class KeyValueMonitorinItemFormater implements MonitoringItemFormatter {

	public String formatItem(Map<Object, Object> values) {
		StringBuilder items = new StringBuilder();
		for (Map.Entry<Object, Object> entry : values.entrySet()) {
			if (items.length() > 0) {
				items.append(';');
			}
			items.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return items.toString();
	}

	public String formatInfringement(Map<Object, Object> values) {
		return null;
	}

	public String formatCommission(Map<Object, Object> values) {
		return null;
	}
}
