/*
 * Contract for recording one MonitorData usage event, implemented by JdbcMonitorDAO.
 */
package be.fenridex.monitoring.dao;

import be.fenridex.monitoring.MonitorData;

public interface MonitorDAO
{
    public void log( MonitorData monitorData );
}
