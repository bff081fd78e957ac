/*
 * Fakes Monitoring and MonitorItem annotation instances for tests with a JDK dynamic proxy.
 * Builders gather attribute values in a map keyed by attribute name, and annotation answers each
 * method from that map or else with the method's own name.
 */
package be.fenridex.monitoring.util;

import be.fenridex.monitoring.MonitoringItemFormatter;
import be.fenridex.monitoring.annotation.MonitorItem;
import be.fenridex.monitoring.annotation.Monitoring;
import be.fenridex.monitoring.impl.KeyValueMonitorinItemFormater;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a {@link Monitoring} whose text attributes default to their own names.
 */
public class MonitoringEncapsulator {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public static MonitoringEncapsulator factory() {
		// itemFormatter and items return a Class and an array, so the name fallback, a String,
		// would fail with ClassCastException when read; the factory presets both, leaving only
		// text attributes to default.
		return new MonitoringEncapsulator().withItemFormatter(KeyValueMonitorinItemFormater.class).withItems(new MonitorItem[0]);
	}

	public MonitoringEncapsulator withItemFormatter(Class<? extends MonitoringItemFormatter> itemFormatter) {
		values.put("itemFormatter", itemFormatter);
		return this;
	}

	public MonitoringEncapsulator withItems(MonitorItem[] items) {
		values.put("items", items);
		return this;
	}

	public MonitoringEncapsulator withIntern(String intern) {
		values.put("intern", intern);
		return this;
	}

	public Monitoring getMonitoring() {
		return annotation(Monitoring.class, values);
	}

	/**
	 * @return an annotation answering each attribute from the values, else with its name
	 */
	static <T> T annotation(Class<T> type, Map<String, Object> values) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> values.containsKey(method.getName()) ? values.get(method.getName()) : method.getName()));
	}
}
