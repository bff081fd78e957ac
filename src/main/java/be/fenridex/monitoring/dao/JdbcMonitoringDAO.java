/*
 * Inserts the fields of one MonitoringData record into the GEBRUIK table as a single parameterised
 * statement run through the JdbcTemplate from AbstractDataAccessBean. Column names are kept as
 * constants and joined into the statement text on each call. Values, null ones included, are bound
 * unchanged, and any failure is only logged with its message, so the caller is never told whether
 * the insert succeeded.
 */
package be.fenridex.monitoring.dao;

import be.fenridex.monitoring.MonitoringData;
import be.fenridex.obvia.db.AbstractDataAccessBean;

import org.apache.log4j.Logger;

public class JdbcMonitoringDAO extends AbstractDataAccessBean implements MonitoringDAO {
	private static final Logger LOG = Logger.getLogger(JdbcMonitoringDAO.class);

	private static final String USAGE_SQL_OLD = "INSERT INTO GEBRUIK (TOEPASSING, GROEPHERKENNING, USERHERKENNING, GSNR, GROEP, ITEM, TIJDSTIP) VALUES (?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Table and column names used to build the insert statement in log.
	 */
	private static final String TABLE = "GEBRUIK";

	private static final String KOLOM_PRODNR = "PRODNR";
	private static final String KOLOM_INTERN = "INTERN";
	private static final String KOLOM_POLNR = "POLISNR";
	private static final String KOLOM_APPLICATION = "APPLICATION";
	private static final String KOLOM_TRANSACTIONTYPE = "TRANSACTIONTYPE";
	private static final String KOLOM_PRODUCTCODE = "PRODUCTCODE";
	private static final String KOLOM_DATUM = "DATUM";
	private static final String KOLOM_TIJDSTIP = "TIJDSTIP";
	private static final String KOLOM_BEHEERSKANTOOR = "BEHEERSKANTOOR";
	private static final String KOLOM_STATUS = "STATUS";
	private static final String KOLOM_KORTING = "KORTING";
	private static final String KOLOM_COMMISSIE = "COMMISSIE";
	private static final String KOLOM_ITEMS = "ITEMS";

	public JdbcMonitoringDAO() {
		super();
	}

	@Override
	public void log(MonitoringData monitorData) {
		// The thirteen placeholders bind by position, so the column list, the "?" count and the
		// value array must stay in the same order; adding a column means changing all three.
		String sql = "INSERT INTO " + TABLE + " ( "
				+ KOLOM_PRODNR + " , "
				+ KOLOM_INTERN + " , "
				+ KOLOM_POLNR + " , "
				+ KOLOM_APPLICATION + " , "
				+ KOLOM_TRANSACTIONTYPE + " , "
				+ KOLOM_PRODUCTCODE + " , "
				+ KOLOM_DATUM + " , "
				+ KOLOM_TIJDSTIP + " , "
				+ KOLOM_BEHEERSKANTOOR + " , "
				+ KOLOM_STATUS + " , "
				+ KOLOM_KORTING + " , "
				+ KOLOM_COMMISSIE + " , "
				+ KOLOM_ITEMS
				+ " ) VALUES ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? )";
		// Only the statement text is logged, without the bound values.
		LOG.info(sql);
		// Unlike JdbcMonitorDAO, null or empty values are not replaced by a space before binding.
		try {
			// values are bound as parameters instead of being pasted into the SQL text
			getJdbcTemplate().update(sql, new Object[] {
				monitorData.getProducentNr(),
				monitorData.getIntern(),
				monitorData.getPolisNr(),
				monitorData.getApplication(),
				monitorData.getTransactionType(),
				monitorData.getProductCode(),
				monitorData.getDatum(),
				monitorData.getTijdStip(),
				monitorData.getBeheersKantoor(),
				monitorData.getStatus(),
				monitorData.getKorting(),
				monitorData.getCommissie(),
				monitorData.getItems()
			});
		} catch (Exception e) {
			// Only the message is logged, without the stack trace, and the failure goes no further
			// than this method.
			LOG.error(e.getMessage());
		}
	}
}
