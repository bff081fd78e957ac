/*
 * Collects name and value in a map and turns them into a MonitorItem annotation through
 * MonitoringEncapsulator.annotation; calls chain on the same builder, and an attribute never set
 * answers with its own name.
 */
package be.fenridex.monitoring.util;

import be.fenridex.monitoring.annotation.MonitorItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a {@link MonitorItem}.
 */
public class MonitorItemEncapsulator {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public static MonitorItemEncapsulator factory() {
		return new MonitorItemEncapsulator();
	}

	public MonitorItemEncapsulator withName(String name) {
		values.put("name", name);
		return this;
	}

	public MonitorItemEncapsulator withValue(String value) {
		values.put("value", value);
		return this;
	}

	public MonitorItem getMonitorItem() {
		return MonitoringEncapsulator.annotation(MonitorItem.class, values);
	}
}
