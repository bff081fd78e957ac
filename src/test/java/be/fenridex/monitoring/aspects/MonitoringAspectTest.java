/*
 * Unit tests for the helper methods of MonitoringAspect, each run against a fresh instance created
 * before every test. They check how fillItemSpecificValues fills items, korting and commissie from
 * a Monitoring annotation built with MonitoringEncapsulator. They also cover how createFormatter
 * instantiates formatter classes, the date text from createCurrentDateRepresentation, and the
 * fields set by createMonitoringData. Annotations and items come from encapsulator factories
 * instead of being declared on methods. The EL processor used for createMonitoringData returns
 * each expression unchanged, so expectations can be written as plain strings.
 */
package be.fenridex.monitoring.aspects;

import be.fenridex.monitoring.MonitoringData;
import be.fenridex.monitoring.MonitoringItemFormatter;
import be.fenridex.monitoring.annotation.MonitorItem;
import be.fenridex.monitoring.annotation.Monitoring;
import be.fenridex.monitoring.el.ELProcessor;
import be.fenridex.monitoring.util.DefaultMonitoringItemFormatter;
import be.fenridex.monitoring.util.MonitorItemEncapsulator;
import be.fenridex.monitoring.util.MonitoringEncapsulator;
import be.fenridex.monitoring.util.NullStringMonitoringItemFormatter;

import java.util.Calendar;
import java.util.HashMap;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class MonitoringAspectTest {

	private MonitoringAspect monitoringAspect;

	@Before
	public void initialize() {
		monitoringAspect = new MonitoringAspect();
	}

	/**
	 * With no formatter class, all three item-derived fields are expected as empty strings, not
	 * null.
	 */
	@Test
	public void shouldContainEmptyItemsCommissionAndKorting() throws Throwable {
		Monitoring monitoring = MonitoringEncapsulator.factory().withItemFormatter(null).getMonitoring();
		MonitoringData resultData = new MonitoringData();

		monitoringAspect.fillItemSpecificValues(resultData, monitoring, null);

		Assert.assertEquals("", resultData.getItems());
		Assert.assertEquals("", resultData.getCommissie());
		Assert.assertEquals("", resultData.getKorting());
	}

	/**
	 * The default formatter joins name and value with '=', and the same text is expected in items,
	 * korting and commissie.
	 */
	@Test
	public void shouldReturnCorrectValuesWithKortingCommissionItemFilledIn() throws Throwable {
		MonitorItem item1 = MonitorItemEncapsulator.factory().withName("name").withValue("value").getMonitorItem();

		Monitoring monitoring = MonitoringEncapsulator.factory().withItemFormatter(DefaultMonitoringItemFormatter.class)
				.withItems(new MonitorItem[] { item1 }).getMonitoring();

		MonitoringData resultData = new MonitoringData();

		monitoringAspect.fillItemSpecificValues(resultData, monitoring, null);

		Assert.assertEquals("name=value", resultData.getItems());
		Assert.assertEquals("name=value", resultData.getKorting());
		Assert.assertEquals("name=value", resultData.getCommissie());
	}

	/**
	 * Pairs are expected to be joined with ';', but the test accepts either order, so the output
	 * order is not required to follow the annotation order.
	 */
	@Test
	public void shouldReturnCorrectValuesWithKortingCommissionItemFilledInMultipleValues() throws Throwable {
		MonitorItem item1 = MonitorItemEncapsulator.factory().withName("name1").withValue("value1").getMonitorItem();
		MonitorItem item2 = MonitorItemEncapsulator.factory().withName("name2").withValue("value2").getMonitorItem();

		Monitoring monitoring = MonitoringEncapsulator.factory().withItemFormatter(DefaultMonitoringItemFormatter.class)
				.withItems(new MonitorItem[] { item1, item2 }).getMonitoring();

		MonitoringData resultData = new MonitoringData();

		monitoringAspect.fillItemSpecificValues(resultData, monitoring, null);

		String possibleResult1 = "name1=value1;name2=value2";
		String possibleResult2 = "name2=value2;name1=value1";

		org.junit.Assert.assertTrue(possibleResult1.equals(resultData.getItems()) || possibleResult2.equals(resultData.getItems()));
		org.junit.Assert.assertTrue(possibleResult1.equals(resultData.getKorting()) || possibleResult2.equals(resultData.getKorting()));
		org.junit.Assert.assertTrue(possibleResult1.equals(resultData.getCommissie()) || possibleResult2.equals(resultData.getCommissie()));
	}

	@Test
	public void shouldInstantiateFormatter() {
		MonitoringItemFormatter formatter = monitoringAspect.createFormatter(DefaultMonitoringItemFormatter.class);

		org.junit.Assert.assertNotNull(formatter);
		org.junit.Assert.assertTrue(formatter instanceof DefaultMonitoringItemFormatter);
	}

	/**
	 * A null class is expected to yield null rather than throw.
	 */
	@Test
	public void shouldSimplyReturnNull(){
		MonitoringItemFormatter formatter = monitoringAspect.createFormatter(null);
		org.junit.Assert.assertNull(formatter);
	}

	/**
	 * Builds the expected "yyyy/MM/dd" text by hand from the current calendar.
	 */
	@Test
	public void shouldReturnToday() {
		Calendar today = Calendar.getInstance();
		StringBuilder dateResult = new StringBuilder();
		dateResult.append(today.get(Calendar.YEAR));
		dateResult.append("/");
		// Calendar months are zero-based, so index 2 becomes 3 and is padded to "03"; the day is
		// padded the same way, for example 7 becomes "07".
		int month = today.get(Calendar.MONTH) + 1;
		dateResult.append((month < 10) ? new StringBuilder("0").append(month).toString() : Integer.valueOf(month));
		dateResult.append("/");
		int day = today.get(Calendar.DAY_OF_MONTH);
		dateResult.append((day < 10) ? new StringBuilder("0").append(day).toString() : Integer.valueOf(day));

		Assert.assertEquals(dateResult.toString(), monitoringAspect.createCurrentDateRepresentation("yyyy/MM/dd"));
	}

	/**
	 * The factory's default Monitoring, evaluated by the echoing processor, should put each
	 * attribute's own text into the matching field.
	 */
	@Test
	public void shouldCreateMonitoringData() {
		Monitoring monitoring = MonitoringEncapsulator.factory().getMonitoring();
		MonitoringData result = monitoringAspect.createMonitoringData(monitoring, createBasicELProcessor());

		Assert.assertEquals("producentNr", result.getProducentNr());
		Assert.assertEquals("polisNr", result.getPolisNr());
		Assert.assertEquals("application", result.getApplication());
		Assert.assertEquals("transactionType", result.getTransactionType());
		Assert.assertEquals("productCode", result.getProductCode());
		Assert.assertEquals("beheersKantoor", result.getBeheersKantoor());
		Assert.assertEquals("status", result.getStatus());
		Assert.assertEquals("korting", result.getKorting());
		Assert.assertEquals("commissie", result.getCommissie());
	}

	/**
	 * Marking the call as internal with no user information must leave every asserted field the
	 * same as in the default case.
	 */
	@Test
	public void shouldCreateMonitoringDataInternalButNoUserInfo() {
		Monitoring monitoring = MonitoringEncapsulator.factory().withIntern("true").getMonitoring();
		MonitoringData result = monitoringAspect.createMonitoringData(monitoring, createBasicELProcessor());

		Assert.assertEquals("producentNr", result.getProducentNr());
		Assert.assertEquals("polisNr", result.getPolisNr());
		Assert.assertEquals("application", result.getApplication());
		Assert.assertEquals("transactionType", result.getTransactionType());
		Assert.assertEquals("productCode", result.getProductCode());
		Assert.assertEquals("beheersKantoor", result.getBeheersKantoor());
		Assert.assertEquals("status", result.getStatus());
		Assert.assertEquals("korting", result.getKorting());
		Assert.assertEquals("commissie", result.getCommissie());
	}

	/**
	 * A formatter that produces null strings must still leave empty strings in all three fields.
	 */
	@Test
	public void shouldReturnEmptyStringsForItemCommissieAndKorting() {
		Monitoring monitoring = MonitoringEncapsulator.factory().withItemFormatter(NullStringMonitoringItemFormatter.class).getMonitoring();
		MonitoringData resultData = new MonitoringData();

		monitoringAspect.fillItemSpecificValues(resultData, monitoring, null);

		Assert.assertEquals("", resultData.getCommissie());
		Assert.assertEquals("", resultData.getKorting());
		Assert.assertEquals("", resultData.getItems());
	}

	/**
	 * An anonymous subclass over an empty parameter map whose execute returns its input unchanged,
	 * so no expression is actually evaluated.
	 */
	private ELProcessor createBasicELProcessor() {
		ELProcessor defaultProcessor = new ELProcessor(new HashMap<String, Object>()) {
			@Override
			public Object execute(String elExpression) {
				return elExpression;
			}
		};
		return defaultProcessor;
	}
}
