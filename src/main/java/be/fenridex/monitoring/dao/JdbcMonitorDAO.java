/*
 * Records one usage event per MonitorData as a row in the GEBRUIK table, through the JdbcTemplate
 * supplied by AbstractDataAccessBean. The user type always comes from the principal in the
 * security context. The user id comes from that principal too, except for the "Bingo" application,
 * whose id is taken from the data itself. Null or empty text values are stored as a single space,
 * and TIJDSTIP gets the moment of insertion.
 */
package be.fenridex.monitoring.dao;

import be.fenridex.monitoring.MonitorData;
import be.fenridex.obvia.db.AbstractDataAccessBean;
import be.fenridex.security.FenridexSecurityContext;
import be.fenridex.security.authorization.principal.UserPrincipal;

import com.be.vad.util.IngEntity;

import java.util.Date;

import org.apache.log4j.Logger;

public class JdbcMonitorDAO extends AbstractDataAccessBean implements MonitorDAO {
	private static final Logger LOG = Logger.getLogger(JdbcMonitorDAO.class);
	private static final String USAGE_SQL = "INSERT INTO GEBRUIK (TOEPASSING, GROEPHERKENNING, USERHERKENNING, GSNR, GROEP, ITEM, TIJDSTIP) VALUES (?, ?, ?, ?, ?, ?, ?)";

    public JdbcMonitorDAO() {
    	super();
    }

	@Override
	public void log(MonitorData monitorData) {
		
		// Requires a logged-in user in the security context; this is read even for "Bingo",
		// because the type is still needed.
		UserPrincipal user = FenridexSecurityContext.getUser().getUserPrincipal();
		String userId = "";
		if("Bingo".equals(monitorData.getApplication())) {
			userId = monitorData.getUserId();
		} else {
			userId = user.getBackofficeIdentification();
		}
		// Stored as the name of the enum constant.
		String userType = user.getType().name();
		
		String application = monitorData.getApplication();
		String group = monitorData.getGroup();
		String gsNr = monitorData.getGsNr();
		String item = monitorData.getItem();
		
		// The guard skips building the debug strings when debug logging is off.
		if( LOG.isDebugEnabled( ) ) {
			LOG.debug( "Logging usage monitoring:" );
			LOG.debug( new StringBuilder("> application = ").append(application).toString() );
			LOG.debug( new StringBuilder("> group       = ").append(group).toString() );
			LOG.debug( new StringBuilder("> userId      = ").append(userId).toString() );
			LOG.debug( new StringBuilder("> userType    = ").append(userType).toString() );
			LOG.debug( new StringBuilder("> gsNr        = ").append(gsNr).toString() );
			LOG.debug( new StringBuilder("> item        = ").append(item).toString() );
		}
		
		// Values must stay in the column order of USAGE_SQL; for example an empty gsNr is stored
		// as " ", while userType and userId are passed unchanged.
		getJdbcTemplate().update(USAGE_SQL, new Object[] {
			(application != null && !application.equals("") ? application : " "),	// TOEPASSING
		    userType,																// GROEPHERKENNING
		    userId,																	// USERHERKENNING
		    (gsNr != null && !gsNr.equals("") ? gsNr : " "),						// GSNR
		    (group != null && !group.equals("") ? group : " "),						// GROEP
		    (item != null && !item.equals("") ? item : " "),						// ITEM
		    new Date()																// TIJDSTIP
		});
    }
	
	/**
	 * Maps the entity's trio-net type to a short group code and falls back to "Andere" for any
	 * other type.
	 */
	private String getUserType(IngEntity ingEntity) {
		String trioNetType = ingEntity.getTrioNetType();
		
		if(trioNetType.equals(IngEntity.USERTYPE_IIB_INTERMEDIARY)) {
    		return "IIBMAK";
    	}
    	
    	if(trioNetType.equals(IngEntity.USERTYPE_IIB_USER)) {
    		return "IIBINT";
    	}
    	
    	if(trioNetType.equals(IngEntity.USERTYPE_IIB_ACCOUNT_MANAGER)) {
    		return "IIBAM";
    	}
    	
    	if(trioNetType.equals(IngEntity.USERTYPE_IBB_PEBA)) {
    		return "IBB";
    	}
		
		return "Andere";
	}
}
