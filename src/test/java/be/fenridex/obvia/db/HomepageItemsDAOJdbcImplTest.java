/*
 * Exercises the JDBC homepage item DAO on an H2 database built from the shipped schema. One save
 * yields two rows sharing one id, Dutch first and French second, which is why sizes come in pairs;
 * update and delete act on both rows. The last tests check that publish records the current time,
 * and that a separately configured HomepageItems_DataAccessBean keeps serving its loaded items
 * until a publish.
 */
package be.fenridex.obvia.db;

import be.fenridex.obvia.common.HomepageItem;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * Homepage items saved, listed, updated, deleted and published on the shipped schema.
 */
public class HomepageItemsDAOJdbcImplTest {

	/**
	 * A fresh database per test instance, so each test starts from the schema alone.
	 */
	private final EmbeddedDatabase database = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2)
			.addScript("be/fenridex/obvia/db/schema.sql").build();

	private final HomepageItemsDAOJdbcImpl dao = new HomepageItemsDAOJdbcImpl(database);

	@After
	public void shutdown() {
		database.shutdown();
	}

	private void save(String type, String titleN) {
		// Fixed begin date 20000 days after the epoch, no end date, column 1, priority 2, then
		// Dutch and French pairs of title, text, image and content, and the steps 1 and 2.
		dao.saveHomepageItem(type, "ALL", new Date(86400000L * 20000), null, 1, 2, titleN, "titre", "tekst", "texte déjà",
				"img.png", "image.png", "inhoud", "contenu", "1", "2");
	}

	@Test
	public void savedItemIsListedUpdatedAndDeleted() {
		save("KIJKER", "titel");
		Long id = dao.getHomepageItems().get(0).getId();

		// A KIJKER item is listed under HOMEPAGELINKS and not under PRODUCTLINKS.
		List<HomepageItem> items = dao.getHomepageItemsByType(HomepageItemsDAO.Type.HOMEPAGELINKS);
		Assert.assertEquals(2, items.size());
		HomepageItem n = items.get(0);
		HomepageItem f = items.get(1);
		Assert.assertEquals("N", n.getLanguage());
		Assert.assertEquals("titel", n.getTitle());
		Assert.assertEquals("tekst", n.getDetailText());
		Assert.assertEquals("inhoud", n.getContent());
		Assert.assertEquals("img.png", n.getImage());
		Assert.assertEquals("1", n.getStep());
		Assert.assertEquals("ALL", n.getTargetGroup());
		Assert.assertEquals(Integer.valueOf(1), n.getColumn());
		Assert.assertEquals(Integer.valueOf(2), n.getPriority());
		// save passes no layout, yet type1 is expected back.
		Assert.assertEquals("type1", n.getLayout());
		Assert.assertNotNull(n.getBeginDate());
		Assert.assertNull(n.getEndDate());
		Assert.assertEquals("F", f.getLanguage());
		Assert.assertEquals("texte déjà", f.getDetailText());
		Assert.assertEquals(0, dao.getHomepageItemsByType(HomepageItemsDAO.Type.PRODUCTLINKS).size());

		// Both images are passed as null and an end date is now set; the F row is checked for
		// both.
		dao.updateHomepageItem(id, "BANNER", "BROKERS", new Date(), new Date(), 3, 4, "nieuw", "neuf", "t", "t", null, null,
				"c", "c", null, null);
		items = dao.getHomepageItem(id);
		Assert.assertEquals(2, items.size());
		Assert.assertEquals("BANNER", items.get(0).getContentType());
		Assert.assertEquals("BROKERS", items.get(0).getTargetGroup());
		Assert.assertEquals("nieuw", items.get(0).getTitle());
		Assert.assertEquals("neuf", items.get(1).getTitle());
		Assert.assertNull(items.get(1).getImage());
		Assert.assertNotNull(items.get(1).getEndDate());

		dao.deleteHomepageItem(id);
		Assert.assertEquals(0, dao.getHomepageItem(id).size());
		Assert.assertEquals(0, dao.getHomepageItems().size());
	}

	@Test
	public void ingIntrainerItemKeepsItsTexts() {
		save("INGINTRAINER", "T2");
		HomepageItem item = dao.getHomepageItems().get(0);
		Assert.assertEquals("T2", item.getTitle());
		Assert.assertEquals("inhoud", item.getContent());
		Assert.assertNotNull(item.getBeginDate());
	}

	@Test
	public void publishSetsTheRefreshTime() {
		long before = System.currentTimeMillis();
		dao.publish();
		long refreshTime = dao.getRefreshTime();
		Assert.assertTrue(refreshTime >= before && refreshTime <= System.currentTimeMillis());
	}

	@Test
	public void cachedItemsReloadAfterPublish() {
		save("KIJKER", "eerste");
		HomepageItems_DataAccessBean bean = new HomepageItems_DataAccessBean();
		bean.setDatasource(database);
		bean.afterPropertiesSet();
		// The bean loads the two rows of the first save in afterPropertiesSet; the second save
		// stays invisible to it until publish, after which its update timestamp equals the DAO's
		// refresh time and it serves all four rows.
		Assert.assertEquals(2, bean.getHomepageItems().size());

		save("BANNER", "tweede");
		Assert.assertEquals(2, bean.getHomepageItems().size());
		dao.publish();
		Assert.assertEquals(Long.valueOf(dao.getRefreshTime()), bean.getDbUpdateTimestamp());
		Assert.assertEquals(4, bean.getHomepageItems().size());
	}
}
