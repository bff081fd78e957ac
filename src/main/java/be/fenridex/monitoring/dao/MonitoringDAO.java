/*
 * Contract for storing one MonitoringData record, implemented by JdbcMonitoringDAO.
 */
package be.fenridex.monitoring.dao;

import be.fenridex.monitoring.MonitoringData;

public interface MonitoringDAO {

    public void log( MonitoringData monitoringData );
    
}
