/*
 * Declares a formatter that turns a raw key-value map into a MonitorData result.
 */
package be.fenridex.monitoring;

import java.util.Map;

public interface MonitorItemFormatter {

	MonitorData formatItem(Map<Object, Object> values);

    @Deprecated
    public static class Data extends MonitorData {
    }
	
}
