/*
 * Unit tests for CsvFileWriter, checking how it builds a dated file name and location from a base
 * directory, prefix and extension, and how it turns one monitoring record into a CSV line. A fresh
 * writer is built before each test, so the tests share no state.
 */
package be.fenridex.monitoring.dao;

import be.fenridex.monitoring.MonitoringData;
import be.fenridex.monitoring.util.MonitoringDataFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CsvFileWriterTest {
	
	private CsvFileWriter writer;
	
	@Before
	public void initialize() {
		// The base directory is ".", the prefix is "monitoring-data-" and the extension is "csv".
		// The tests below expect the name as prefix, then application, then "-", then date, then
		// "." and the extension.
		writer = new CsvFileWriter(".", "monitoring-data-", "csv");
	}
	
	@Test
	public void shouldCreateDateString() {
		Calendar now = Calendar.getInstance();
		// The pattern gives day, month and four-digit year joined by hyphens.
		DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		String expected = formatter.format(now.getTime());
		
		Assert.assertEquals(expected, writer.createDateString());
	}
	
	@Test
	public void shouldCreateFileName() {
		String dateString = writer.createDateString();
		
        String expectedResult = new StringBuilder("monitoring-data-testapplication-").append(dateString).append(".csv").toString();
		Assert.assertEquals(expectedResult, writer.createFileName("testapplication"));
	}
	
	@Test
	public void shouldCreateDataFileLocation() {
		String dateString = writer.createDateString();
		String fileName = new StringBuilder("monitoring-data-testapplication-").append(dateString).append(".csv").toString();
		// The location joins the base directory and the file name with the platform separator, so
		// on Unix it reads "./monitoring-data-testapplication-" followed by the date and ".csv".
		String expectedLocation = "." + System.getProperty("file.separator") + fileName;
		
		Assert.assertEquals(expectedLocation, writer.createDataFileLocation("testapplication"));
	}
	
	@Test
	public void shouldAddLogLines() {
		StringBuilder builder = new StringBuilder();
		writer.addLogLineField(builder, "myTestValue");
		
		// Each field gets a trailing semicolon, so a full line ends in ";" before its newline.
		Assert.assertEquals("myTestValue;", builder.toString());
	}
	
	@Test
	public void shouldCreateFullLogLine() {
		MonitoringData data = MonitoringDataFactory.factory()
			.withApplication("myapp")
			.withBeheersKantoor("office")
			.withCommissie("commission")
			.withDatum("date")
			.withIntern("internal")
			.withItems("my-items")
			.withKorting("reduction")
			.withPolisNr("policyNumber")
			.withProducentNr("producer")
			.withProductCode("product")
			.withStatus("state")
			.withTijdstip("time")
			.withTransactionType("txType")
			.withUserId("userId")
			.withItem("myItem")
		.getMonitoringData();
		
		// The order of fields in the line is not the order of the builder calls: application,
		// product, transaction type, producer, user, internal, office, policy, status, date, time,
		// item, reduction, commission, items.
		String expectedResult = "myapp;product;txType;producer;userId;internal;office;policyNumber;state;date;time;myItem;reduction;commission;my-items;\n";
		Assert.assertEquals(expectedResult, writer.createLogLine(data));
	}
}
