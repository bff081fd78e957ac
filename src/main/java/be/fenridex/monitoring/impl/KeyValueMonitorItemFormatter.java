package be.fenridex.monitoring.impl;

import be.fenridex.monitoring.MonitorData;
import be.fenridex.monitoring.MonitorItemFormatter;

import java.util.Map;

/**
 * Formats the monitored items as one item of <code>name=value</code> pairs separated by ';'.
 */
public class KeyValueMonitorItemFormatter implements MonitorItemFormatter {

	public MonitorData formatItem(Map<Object, Object> values) {
		MonitorData data = new MonitorData();
		data.setItem(new KeyValueMonitorinItemFormater().formatItem(values));
		return data;
	}
}
