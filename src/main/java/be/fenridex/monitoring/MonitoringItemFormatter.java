/*
 * Declares three string renderings of the same raw value map: general item, infringement and
 * commission.
 */
package be.fenridex.monitoring;

import java.util.Map;

public interface MonitoringItemFormatter {

	String formatItem(Map<Object, Object> values);

	String formatInfringement(Map<Object, Object> values);
	
	String formatCommission(Map<Object, Object> values);
}
