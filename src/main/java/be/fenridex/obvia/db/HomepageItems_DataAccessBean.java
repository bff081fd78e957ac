package be.fenridex.obvia.db;

import be.fenridex.obvia.common.HomepageItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.dao.DataAccessException;

/**
 * This class is wired by Spring to obtain the homepage items.  This class use a simple one minute cache to prevent the website
 * front page from constantly querying the database for homepage items.  It checks to see if the published date has
 * been changed in the database before reloading the cache after one minute interval has passed.
 * 
 */
public class HomepageItems_DataAccessBean extends AbstractDataAccessBean implements InitializingBean {
    private static final Logger LOG = Logger.getLogger(HomepageItems_DataAccessBean.class);
    private static final Logger PERF_LOG = Logger.getLogger("PERFORMANCE." + HomepageItems_DataAccessBean.class.getName());

    private static final int UPDATE_CHECK_INTERVAL = 60000; //ms

    private HomepageItemsDAO homepageItemsDAO;
    private Long lastUpdateCheckTimestamp = 0L;
    private Long lastDbUpdateTimestamp = 0L;
    private boolean reload = false;

    private List<HomepageItem> cachedHomepageItemList = new ArrayList<HomepageItem>();

    public void afterPropertiesSet() {
        try {
            homepageItemsDAO = new HomepageItemsDAOJdbcImpl(getDatasource());
            getHomepageItems();
        } catch (Throwable t) {
            LOG.warn("Failed to get homepage items during startup! Application may still run ok when database comes up again. Error: " + t);
        }
    }

    public List<HomepageItem> getHomepageItems() {
        if (LOG.isDebugEnabled()) LOG.debug("Inside getHomepageItems() method of HomepageItems_DataAccessBean");
        
        if (cachedHomepageItemList == null || cachedHomepageItemList.size() <= 0 || reload) {
            reload = false;
            List<HomepageItem> homepageItemList = null;
            if (PERF_LOG.isTraceEnabled()) PERF_LOG.trace("begin - getHomepageItems");
            try {
                homepageItemList = homepageItemsDAO.getHomepageItems();
            } finally {
                if (PERF_LOG.isTraceEnabled()) PERF_LOG.trace("end - filterItem");
            }
            synchronized (cachedHomepageItemList) {
                cachedHomepageItemList = homepageItemList;
            }
        }
        if (LOG.isDebugEnabled()) LOG.debug("Exit getHomepageItems() method of HomepageItems_DataAccessBean successfully : return size = " + cachedHomepageItemList.size());
        return new ArrayList<HomepageItem>(cachedHomepageItemList);
    }

    public Long getDbUpdateTimestamp() {
        long timeElapsed = System.currentTimeMillis() - lastUpdateCheckTimestamp;
        if (LOG.isDebugEnabled()) LOG.debug("Time elapsed after last check for update timestamp in database: " + timeElapsed);
        if (timeElapsed > UPDATE_CHECK_INTERVAL) { // only check if at least x ms has passed since last check
            boolean checkDbTimestamp = false;
            synchronized(lastUpdateCheckTimestamp) {
                timeElapsed = System.currentTimeMillis() - lastUpdateCheckTimestamp;
                if (timeElapsed > UPDATE_CHECK_INTERVAL) { // only check if at least x ms has passed since last check
                    checkDbTimestamp = true;
                    lastUpdateCheckTimestamp = System.currentTimeMillis();
                }
            }

            if (checkDbTimestamp) {
                LOG.info("Fetching update timestamp");
                long dbUpdateTimestamp = Long.MIN_VALUE;
                try {
                    dbUpdateTimestamp = homepageItemsDAO.getRefreshTime();
                } catch (DataAccessException e) {
                    LOG.warn("Error fetching last update timestamp in database: " + e.getMessage() + " Forcing refresh.");
                } // catch
                LOG.info("Last refreshed = " + dbUpdateTimestamp);

                if (dbUpdateTimestamp > lastDbUpdateTimestamp) {
                    lastDbUpdateTimestamp = dbUpdateTimestamp;
                    reload = true;
                }
            } // if
        }
        return lastDbUpdateTimestamp;
    } // getDbUpdateTimestamp
}
