package be.fenridex.monitoring.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the variables with which the monitoring aspects evaluate their expressions.
 */
public class MonitoringUtil {

	private MonitoringUtil() {
	}

	/**
	 * @return a modifiable map of each parameter name to its value
	 */
	public static Map<String, Object> createParameterNameValueMap(String[] names, Object[] values) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < names.length; i++) {
			map.put(names[i], values[i]);
		}
		return map;
	}

	/**
	 * @return a modifiable map of each instance field name of the target (and its superclasses) to its value
	 */
	public static Map<String, Object> createMemberValueMap(Object target) throws IllegalAccessException {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Class<?> clazz = (target != null ? target.getClass() : Object.class); clazz != Object.class; clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !map.containsKey(field.getName())) {
					field.setAccessible(true);
					map.put(field.getName(), field.get(target));
				}
			}
		}
		return map;
	}
}
