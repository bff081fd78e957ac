/*
 * Checks what two JDBC DAOs write to the GEBRUIK table of an in-memory H2 database. The first two
 * tests use logUsage to sign a principal into the Spring Security context, log one MonitorData,
 * and read back which user and group columns come from the principal and which come from the data.
 * The third test expects every MonitoringDataFactory value unchanged in its own column. Each test
 * writes a single row, because queryForMap needs exactly one.
 */
package be.fenridex.monitoring.dao;

import be.fenridex.monitoring.MonitorData;
import be.fenridex.monitoring.util.MonitoringDataFactory;
import be.fenridex.security.authorization.principal.UserPrincipal;

import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

/**
 * Usage and monitoring data logged in table GEBRUIK of the shipped schema.
 */
public class JdbcMonitorDAOTest {

	/**
	 * Built per test instance, and JUnit makes one instance per test method, so every test gets
	 * its own freshly created schema.
	 */
	private final EmbeddedDatabase database = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2)
			.addScript("be/fenridex/obvia/db/schema.sql").build();

	@After
	public void shutdown() {
		database.shutdown();
		// logUsage stores the authentication in the thread-bound security context; clearing it
		// stops the principal leaking into a later test run on the same thread.
		SecurityContextHolder.clearContext();
	}

	private MonitorData logUsage(String application) {
		// Must be set before log, since the test expects the user and group columns to come from
		// this principal: BO42 of type IIBMAK.
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken(new UserPrincipal("BO42", UserPrincipal.Type.IIBMAK), null));
		MonitorData data = new MonitorData();
		data.setApplication(application);
		data.setUserId("bingo-user");
		data.setGsNr("");
		data.setItem("amount=10");
		JdbcMonitorDAO dao = new JdbcMonitorDAO();
		dao.setDatasource(database);
		dao.log(data);
		return data;
	}

	@Test
	public void usageIsLoggedWithTheSignedInUser() {
		logUsage("tango");
		Map<String, Object> row = new JdbcTemplate(database).queryForMap("SELECT * FROM GEBRUIK");
		Assert.assertEquals("tango", row.get("TOEPASSING"));
		Assert.assertEquals("IIBMAK", row.get("GROEPHERKENNING"));
		Assert.assertEquals("BO42", row.get("USERHERKENNING"));
		// The empty gsNr and the never-set group both come back as a single space, not as empty or
		// null.
		Assert.assertEquals(" ", row.get("GSNR"));
		Assert.assertEquals(" ", row.get("GROEP"));
		Assert.assertEquals("amount=10", row.get("ITEM"));
		Assert.assertNotNull(row.get("TIJDSTIP"));
	}

	@Test
	public void bingoUsageIsLoggedWithTheUserOfItsData() {
		// Same principal as in the test above, but with application Bingo the expected user column
		// is the data's userId, bingo-user, instead of the principal's BO42.
		logUsage("Bingo");
		Assert.assertEquals("bingo-user", new JdbcTemplate(database).queryForObject("SELECT USERHERKENNING FROM GEBRUIK", String.class));
	}

	@Test
	public void monitoringDataIsLogged() {
		JdbcMonitoringDAO dao = new JdbcMonitoringDAO();
		dao.setDatasource(database);
		dao.log(MonitoringDataFactory.factory().withApplication("V-Connect").withProducentNr("123").withIntern("false")
				.withPolisNr("P1").withTransactionType("tx").withProductCode("AUTO").withDatum("10/12/2026")
				.withTijdstip("14:48:37").withBeheersKantoor("BK").withStatus("OK").withKorting("5")
				.withCommissie("7").withItems("amount=10").getMonitoringData());
		Map<String, Object> row = new JdbcTemplate(database).queryForMap("SELECT * FROM GEBRUIK");
		Assert.assertEquals("123", row.get("PRODNR"));
		Assert.assertEquals("false", row.get("INTERN"));
		Assert.assertEquals("P1", row.get("POLISNR"));
		Assert.assertEquals("V-Connect", row.get("APPLICATION"));
		Assert.assertEquals("tx", row.get("TRANSACTIONTYPE"));
		Assert.assertEquals("AUTO", row.get("PRODUCTCODE"));
		Assert.assertEquals("10/12/2026", row.get("DATUM"));
		Assert.assertEquals("14:48:37", row.get("TIJDSTIP"));
		Assert.assertEquals("BK", row.get("BEHEERSKANTOOR"));
		Assert.assertEquals("OK", row.get("STATUS"));
		Assert.assertEquals("5", row.get("KORTING"));
		Assert.assertEquals("7", row.get("COMMISSIE"));
		Assert.assertEquals("amount=10", row.get("ITEMS"));
	}
}
