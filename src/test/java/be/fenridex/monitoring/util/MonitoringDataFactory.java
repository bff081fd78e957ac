/*
 * Fluent test builder for MonitoringData: each with-method passes its value to the matching setter
 * of one wrapped instance and returns the builder. Calls therefore chain in any order, and a later
 * call for the same property overwrites the earlier one.
 */
package be.fenridex.monitoring.util;

import be.fenridex.monitoring.MonitoringData;

/**
 * Builds a {@link MonitoringData}.
 */
public class MonitoringDataFactory {

	/**
	 * One instance per builder; getMonitoringData hands out this same object, so with-calls made
	 * afterwards still change what was returned.
	 */
	private final MonitoringData data = new MonitoringData();

	/**
	 * A new builder, and so a new MonitoringData, per call; builders share no state.
	 */
	public static MonitoringDataFactory factory() {
		return new MonitoringDataFactory();
	}

	public MonitoringDataFactory withApplication(String value) { data.setApplication(value); return this; }
	public MonitoringDataFactory withBeheersKantoor(String value) { data.setBeheersKantoor(value); return this; }
	public MonitoringDataFactory withCommissie(String value) { data.setCommissie(value); return this; }
	public MonitoringDataFactory withDatum(String value) { data.setDatum(value); return this; }
	public MonitoringDataFactory withIntern(String value) { data.setIntern(value); return this; }
	public MonitoringDataFactory withItems(String value) { data.setItems(value); return this; }
	public MonitoringDataFactory withKorting(String value) { data.setKorting(value); return this; }
	public MonitoringDataFactory withPolisNr(String value) { data.setPolisNr(value); return this; }
	public MonitoringDataFactory withProducentNr(String value) { data.setProducentNr(value); return this; }
	public MonitoringDataFactory withProductCode(String value) { data.setProductCode(value); return this; }
	public MonitoringDataFactory withStatus(String value) { data.setStatus(value); return this; }
	public MonitoringDataFactory withTijdstip(String value) { data.setTijdStip(value); return this; }
	public MonitoringDataFactory withTransactionType(String value) { data.setTransactionType(value); return this; }
	public MonitoringDataFactory withUserId(String value) { data.setUserId(value); return this; }
	public MonitoringDataFactory withItem(String value) { data.setItem(value); return this; }

	public MonitoringData getMonitoringData() {
		return data;
	}
}
