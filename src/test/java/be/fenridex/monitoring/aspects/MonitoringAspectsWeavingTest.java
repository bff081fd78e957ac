/*
 * Calls methods of Service, into which load-time weaving puts the monitoring aspects, and checks
 * what each aspect writes: CSV lines in a temporary folder, rows in an H2 table, and TRACE begin
 * and end lines. Before each test, a mock request is bound to the thread, with a servlet context
 * carrying a web application context that holds the writer and DAO beans, and a UserPrincipal is
 * signed in. The @After method undoes all three. With no request bound, nothing is written.
 */
package be.fenridex.monitoring.aspects;

import be.fenridex.monitoring.annotation.MonitorItem;
import be.fenridex.monitoring.annotation.MonitorPerformance;
import be.fenridex.monitoring.annotation.MonitorUsage;
import be.fenridex.monitoring.annotation.Monitoring;
import be.fenridex.monitoring.dao.CsvFileWriter;
import be.fenridex.monitoring.dao.JdbcMonitorDAO;
import be.fenridex.security.authorization.principal.UserPrincipal;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * The three aspects woven by the AspectJ weaver (-javaagent and META-INF/aop.xml)
 * into the annotated methods of {@link Service}.
 */
public class MonitoringAspectsWeavingTest {

	public static class Service {
		/**
		 * The ${...} expressions refer to the method's parameter names.
		 */
		@Monitoring(application = "${application}", polisNr = "${polisNr}", items = { @MonitorItem(name = "amount", value = "${amount}") })
		public void sign(String application, String polisNr, int amount) {
		}

		@MonitorUsage(application = "tango", group = "${group}", gsNr = "${gsNr}", items = { @MonitorItem(name = "amount", value = "${amount}") })
		public String use(String group, String gsNr, int amount) {
			return group;
		}

		@MonitorPerformance(logger = "x", value = "${name}-call")
		public String perform(String name) {
			if (name == null) {
				throw new IllegalArgumentException("no name");
			}
			return "done " + name;
		}
	}

	private final Service service = new Service();
	/**
	 * An in-memory H2 database, built from the schema script for each test instance and shut down
	 * after each test.
	 */
	private final EmbeddedDatabase database = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2)
			.addScript("be/fenridex/obvia/db/schema.sql").build();
	private File folder;

	@Before
	public void startRequest() throws Exception {
		folder = Files.createTempDirectory("monitoring").toFile();
		JdbcMonitorDAO dao = new JdbcMonitorDAO();
		dao.setDatasource(database);
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		// The writer puts its files in the temporary folder with the monitoring-data- prefix and
		// the csv extension.
		context.getBeanFactory().registerSingleton("usageMonitoringFileWriterBean", new CsvFileWriter(folder.getPath(), "monitoring-data-", "csv"));
		context.getBeanFactory().registerSingleton("usageMonitorDataAccessBean", dao);
		context.refresh();
		MockServletContext servletContext = new MockServletContext();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest(servletContext)));
		// The principal's type IIBINT is what ends up in the GROEPHERKENNING column.
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken(new UserPrincipal("BO42", UserPrincipal.Type.IIBINT), null));
	}

	@After
	public void endRequest() {
		RequestContextHolder.resetRequestAttributes();
		SecurityContextHolder.clearContext();
		// Shutting the database down after each test lets the next one build it from the schema
		// again.
		database.shutdown();
	}

	@Test
	public void monitoringWritesCsvLines() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is 15 o'clock now, so that a 12-hour clock would show
		int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// For example, at 09 UTC the offset is 6 and the zone is GMT+06:00; at 20 UTC it is -5 and
		// GMT-05:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		try {
			service.sign("vconnect", "P-1", 10);
			service.sign("vconnect", "P-2", 20);
		} finally {
			TimeZone.setDefault(zone);
		}
		File[] files = folder.listFiles();
		// Both calls land in one file whose name carries V-Connect, the mapped form of vconnect.
		Assert.assertEquals(1, files.length);
		Assert.assertTrue(files[0].getName().startsWith("monitoring-data-V-Connect-"));
		List<String> lines = Files.readAllLines(files[0].toPath());
		// The file holds a header line plus one line per call.
		Assert.assertEquals(3, lines.size());
		Assert.assertTrue(lines.get(0).startsWith("APPLICATION;PRODUCT-CODE;"));
		// The -1 limit keeps trailing empty fields, so the field indexes stay fixed.
		String[] fields = lines.get(2).split(";", -1);
		Assert.assertEquals("V-Connect", fields[0]);
		Assert.assertEquals("false", fields[5]);
		Assert.assertEquals("P-2", fields[7]);
		// The time must read 15, not 03, so the hour is on a 24-hour clock.
		Assert.assertTrue(fields[10], fields[10].matches("15:\\d\\d:\\d\\d"));
		Assert.assertEquals("amount=20", fields[14]);
	}

	@Test
	public void usageIsLoggedInTheDatabase() {
		// The aspect passes the method's return value through unchanged.
		Assert.assertEquals("GRP", service.use("GRP", "GS7", 10));
		Map<String, Object> row = new JdbcTemplate(database).queryForMap("SELECT * FROM GEBRUIK");
		Assert.assertEquals("tango", row.get("TOEPASSING"));
		Assert.assertEquals("GRP", row.get("GROEP"));
		Assert.assertEquals("GS7", row.get("GSNR"));
		Assert.assertEquals("amount=10", row.get("ITEM"));
		Assert.assertEquals("IIBINT", row.get("GROEPHERKENNING"));
	}

	@Test
	public void performanceIsTracedAroundTheCall() {
		StringWriter out = new StringWriter();
		Logger logger = Logger.getLogger("PERFORMANCE.x");
		logger.setLevel(Level.TRACE);
		logger.addAppender(new WriterAppender(new SimpleLayout(), out));
		Assert.assertEquals("done a", service.perform("a"));
		try {
			service.perform(null);
			Assert.fail();
		} catch (IllegalArgumentException e) {
			Assert.assertEquals("no name", e.getMessage());
		}
		logger.removeAllAppenders();
		// Begin and end are traced even when the method throws, and the null name renders as empty
		// text before '-call'.
		Assert.assertEquals(String.format("TRACE - begin - a-call%nTRACE - end - a-call%nTRACE - begin - -call%nTRACE - end - -call%n"),
				out.toString());
	}

	@Test
	public void nothingIsWrittenOutsideARequest() {
		// Unbinding the request makes both aspects skip writing, though the methods still run and
		// return.
		RequestContextHolder.resetRequestAttributes();
		service.sign("tango", "P-1", 10);
		Assert.assertEquals("GRP", service.use("GRP", "GS7", 10));
		Assert.assertEquals(0, folder.listFiles().length);
		Assert.assertEquals(0, new JdbcTemplate(database).queryForInt("SELECT COUNT(*) FROM GEBRUIK"));
	}
}
