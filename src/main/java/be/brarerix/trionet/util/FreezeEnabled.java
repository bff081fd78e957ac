/*
 * Keeps a process-wide flag saying whether the current moment falls inside a freeze window given
 * by system properties. The window is checked only when start runs, and only in the two acceptance
 * environments; otherwise isFreezePeriode keeps reporting false.
 */
package be.brarerix.trionet.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Questa classe gestisce ed espone il valore di 
 * freezeMode
 *
 */
public class FreezeEnabled {

	private static final String FREEZE_START_SYSTEM_PROPERTY_NAME = "freezeStart";
	private static final String FREEZE_END_SYSTEM_PROPERTY_NAME = "freezeEnd";
	private static final Logger LOG = Logger.getLogger(FreezeEnabled.class);
	private static boolean freezed = false;
	/**
	 * Evaluated once when the class loads, so later environment changes are not seen.
	 */
	private static boolean beta = Environment.getRunningEnvironment().equals(Environment.ACCEPTANCE)
			|| Environment.getRunningEnvironment().equals(Environment.ACCEPTANCE_2);

	public static boolean isFreezePeriode() {
		return freezed;
	}

	public static void start() {
		LOG.info("Initializing FreezePeriode check");
		if (beta) {
			String sStartDate = System.getProperty(FREEZE_START_SYSTEM_PROPERTY_NAME);
			String sEndDate = System.getProperty(FREEZE_END_SYSTEM_PROPERTY_NAME);

			DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			Date startDate;
			Date endDate;
			Date today = new Date();

			// Both properties must be non-empty; if either is missing, the flag keeps its previous
			// value.
			if (sStartDate != null && !sStartDate.isEmpty() && sEndDate != null && !sEndDate.isEmpty()) {
				try {
					startDate = sdf.parse(sStartDate);
					endDate = sdf.parse(sEndDate);
					// The parsed dates fall at midnight and both comparisons are strict, so the
					// whole end day lies outside the window.
					if (today.before(endDate) && today.after(startDate)) {
						freezed = true;
					} else {
						freezed = false;
					}
					LOG.info("FreezePeriode = " + freezed + "; Start Date: " + startDate + " End Date: " + endDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
