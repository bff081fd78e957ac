/*
 * Appends one semicolon-delimited line per MonitoringData record to a text file kept per
 * application and per calendar day under a configured directory. writeData asks prepareOutputFile
 * for the target file, which builds the path from createDataFileLocation, createFileName and
 * createDateString and creates the file with a header row the first time that path is seen.
 * createLogLine then builds the record line, which is appended to the file. Failures are logged
 * and not rethrown, so a caller cannot tell whether a line was written.
 */
package be.fenridex.monitoring.dao;

import be.fenridex.monitoring.MonitoringData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class CsvFileWriter {
	private String location;
	private String dataFilePrefix;
	private String dataFileExtension;

	/**
	 * Written after every field, the last one included, so a record with fields "A" and "B"
	 * becomes "A;B;" before the newline.
	 */
	private final String GENERAL_DELIMITOR = ";";

	private Logger logger = Logger.getLogger(this.getClass());
	
	public CsvFileWriter(String location, String dataFilePrefix, String dataFileExtension) {
		super();
		
		this.location = location;
		this.dataFilePrefix = dataFilePrefix;
		this.dataFileExtension = dataFileExtension;
		
		// Only the directory is known here; the file name also depends on the application and on
		// the current day.
		logger.debug("Monitoring log location is " + location);
	}

	/**
	 * All exceptions, not only I/O ones, are caught and logged, so monitoring never interrupts the
	 * caller.
	 */
	public void writeData(MonitoringData monitorData) {
		Writer writer = null;
		
		try {
			File monitoringFile = this.prepareOutputFile(monitorData);
			
			// Append mode keeps the header and earlier records; the buffered content reaches the
			// file only when the writer is closed in the finally block.
			writer = new BufferedWriter(new FileWriter(monitoringFile, true));
			
			String logLine = createLogLine(monitorData);
			writer.append(logLine);
			logger.info("Writing log-line : " + logLine);
			
		} catch (IOException ioe) {
			logger.error("Unable to write log-line :"+ ioe.getMessage());
		} catch (Exception e) {
			logger.error("Unable to write log-line :"+ e.getMessage());
		} finally {
			try {
				// Closing also flushes the buffer, so the line is lost if the writer is not
				// closed.
				if (writer != null) writer.close();
			} catch (IOException e) {
				logger.error("Unable to close writer for monitoring-log-file:"+ e.getMessage());
			}
		}
	}
	
	/**
	 * Fields are written in a fixed order that readers of the file rely on; a null getter value is
	 * appended as the text "null" by StringBuilder.
	 */
	String createLogLine(MonitoringData monitorData) {
		StringBuilder logLine = new StringBuilder();
		addLogLineField(logLine, monitorData.getApplication());
		addLogLineField(logLine, monitorData.getProductCode());
		addLogLineField(logLine, monitorData.getTransactionType());
		addLogLineField(logLine, monitorData.getProducentNr());
		addLogLineField(logLine, monitorData.getUserId());
		addLogLineField(logLine, monitorData.getIntern());
		addLogLineField(logLine, monitorData.getBeheersKantoor());
		addLogLineField(logLine, monitorData.getPolisNr());
		addLogLineField(logLine, monitorData.getStatus());
		addLogLineField(logLine, monitorData.getDatum());
		addLogLineField(logLine, monitorData.getTijdStip());
		addLogLineField(logLine, monitorData.getItem());
		addLogLineField(logLine, monitorData.getKorting());
		addLogLineField(logLine, monitorData.getCommissie());
		addLogLineField(logLine, monitorData.getItems());
		logLine.append("\n");
		
		return logLine.toString();
	}
	
	void addLogLineField(StringBuilder logLine, String fieldValue) {
		logLine.append(fieldValue);
		logLine.append(GENERAL_DELIMITOR);
	}

	/**
	 * The header is written only when the file does not yet exist, which happens on the first
	 * record of each application on each day.
	 */
	File prepareOutputFile(MonitoringData monitorData) throws IOException {
		File dataFile = new File(createDataFileLocation(monitorData.getApplication()));
		if(!dataFile.exists()) {
			logger.info("Monitoring-data file did not yet exist; creating file "+dataFile.getAbsolutePath());
			dataFile.createNewFile();
			writeHeaderValues(dataFile);
		}
		logger.debug("Using monitoring-data-file at location : "+ dataFile.getAbsolutePath());
		return dataFile;
	}
	
	/**
	 * The header uses the same delimiter rule as the data lines, so it also ends in ";" before its
	 * newline.
	 */
	void writeHeaderValues(File dataFile) throws IOException {
		FileWriter writer = new FileWriter(dataFile, true);
		
		StringBuilder headers = new StringBuilder();
		addLogLineField(headers, "APPLICATION");
		addLogLineField(headers, "PRODUCT-CODE");
		addLogLineField(headers, "TRANSACTION-TYPE");
		addLogLineField(headers, "PRODUCER-NUMBER");
		addLogLineField(headers, "USER-ID");
		addLogLineField(headers, "IS-INTERNAL");
		addLogLineField(headers, "ADMIN-OFFICE");
		addLogLineField(headers, "POLICY-NUMBER");
		addLogLineField(headers, "STATUS");
		addLogLineField(headers, "DATE");
		addLogLineField(headers, "TIME");
		addLogLineField(headers, "ITEM");
		
		addLogLineField(headers, "REDUCTION");
		addLogLineField(headers, "COMMISSION");

		addLogLineField(headers, "DYN-1/NAAM");
		addLogLineField(headers, "DYN-2/STRAAT");
		addLogLineField(headers, "DYN-3/HUISNR");
		addLogLineField(headers, "DYN-4/BUSNR");
		addLogLineField(headers, "DYN-5/POSTCODE");
		addLogLineField(headers, "DYN-6/WOONPL");
		addLogLineField(headers, "DYN-7/POLISNR");
		addLogLineField(headers, "DYN-8/START-DATUM");
		addLogLineField(headers, "DYN-9/EIND-DATUM");
		addLogLineField(headers, "DYN-10/TAAL");
		
		addLogLineField(headers, "PROD-REF");
		addLogLineField(headers, "IN-COMFORTDEAL");
		
		addLogLineField(headers, "CHASSISNR-VEH");
		addLogLineField(headers, "PLAATNR-VEH");
		addLogLineField(headers, "AANTAL-PERS");
		addLogLineField(headers, "MERK-VEH");
		addLogLineField(headers, "TYPE-VEH");
		
		addLogLineField(headers, "MERK-AHW1");
		addLogLineField(headers, "CHASSISNR-AHW1");
		addLogLineField(headers, "PLAAT-AHW1");
		addLogLineField(headers, "MAX-GEW-AHW1");
		
		addLogLineField(headers, "MERK-AHW2");
		addLogLineField(headers, "CHASSISNR-AHW2");
		addLogLineField(headers, "PLAAT-AHW2");
		addLogLineField(headers, "MAX-GEW-AHW2");
		
		writer.append(headers.toString());
		writer.append("\n");
		
		writer.close();
	}
	
	/**
	 * With location "/logs", prefix "mon-", application "Bingo" and extension "csv", this gives
	 * "/logs/mon-Bingo-dd-MM-yyyy.csv" on a Unix system, with today's date filled in.
	 */
	String createDataFileLocation(String applicationName) {
		StringBuilder builder = new StringBuilder();
		builder.append(this.location);
		builder.append(System.getProperty("file.separator"));
		builder.append(createFileName(applicationName));
		return builder.toString();
	}
	
	String createFileName(String applicationName) {
		StringBuilder builder = new StringBuilder();
		builder.append(this.dataFilePrefix);
		builder.append(applicationName);
		builder.append("-");
		builder.append(createDateString());
		builder.append(".");
		builder.append(this.dataFileExtension);
		return builder.toString();
	}
	
	/**
	 * Uses the default time zone, so a new file, with a new header, starts at local midnight.
	 */
	String createDateString() {
		Calendar now = Calendar.getInstance();
		DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		return formatter.format(now.getTime());
	}
}
