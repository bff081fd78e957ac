/*
 * Reads and writes homepage items through Spring's JdbcTemplate, where each item is one
 * HOMEPAGEITEM row with placement and date fields plus per-language HOMEPAGEITEML rows holding its
 * texts. Read methods join the two tables, so they yield one HomepageItem per language row, each
 * built by createHomepageItem, which passes strings through CharsetEncodingConverter and loads the
 * title, text and content streams with getContent. Writes go through two PreparedStatementSetter
 * classes that bind the same fields for insert or update, placing the key columns first for an
 * insert and last, in the WHERE clause, for an update. The LASTREFRESHED value in REFRESHLOGNN is
 * written by publish and read by getRefreshTime, which HomepageItems_DataAccessBean polls to
 * decide when to reload its cache.
 */
package be.fenridex.obvia.db;

import be.fenridex.encoding.CharsetEncodingConverter;
import be.fenridex.obvia.common.HomepageItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of the {@link HomepageItemsDAO} using spring jdbc.
 * 
 */
public class HomepageItemsDAOJdbcImpl extends AbstractDataAccessBean implements HomepageItemsDAO {
    // ----- constants --------------------------------------------
    private static final Logger LOG = Logger.getLogger(HomepageItemsDAOJdbcImpl.class);

    /**
     * Base join of each HOMEPAGEITEM with its HOMEPAGEITEML rows, one result row per language row;
     * createHomepageItem reads these columns by position (1 type, 2 id, 3 targetgroup, 4 title, 5
     * text, 6 image, 7 content, 8 step, 9 language, 10 layout, 11 begindate, 12 enddate, 13 col,
     * 14 priority). It ends in a space so an AND clause can be appended.
     */
    private final String SELECT_HPI = "SELECT HOMEPAGEITEM.type, HOMEPAGEITEM.id, HOMEPAGEITEM.targetgroup, "
            + "HOMEPAGEITEML.title, HOMEPAGEITEML.text, HOMEPAGEITEML.image, HOMEPAGEITEML.content,HOMEPAGEITEML.step,HOMEPAGEITEML.language, "
            + "HOMEPAGEITEML.layout, HOMEPAGEITEM.begindate, HOMEPAGEITEM.enddate, HOMEPAGEITEM.col, HOMEPAGEITEM.priority "
            + "FROM HOMEPAGEITEM, HOMEPAGEITEML " + "WHERE HOMEPAGEITEM.id = HOMEPAGEITEML.homepageitemref ";

    /**
     * Same join with the ordering used by getHomepageItems: column, then priority, type
     * descending, newest begin date and highest id, so all language rows of one item come out
     * adjacent, language descending.
     */
    private final String SEL_HPI_B_DATE = "SELECT HOMEPAGEITEM.type, HOMEPAGEITEM.id, HOMEPAGEITEM.targetgroup, "
            + "HOMEPAGEITEML.title, HOMEPAGEITEML.text, HOMEPAGEITEML.image, HOMEPAGEITEML.content,HOMEPAGEITEML.step,HOMEPAGEITEML.language, "
            + "HOMEPAGEITEML.layout, HOMEPAGEITEM.begindate, HOMEPAGEITEM.enddate, HOMEPAGEITEM.col, HOMEPAGEITEM.priority "
            + "FROM HOMEPAGEITEM, HOMEPAGEITEML "
            + "WHERE HOMEPAGEITEM.id = HOMEPAGEITEML.homepageitemref "
            + "ORDER BY HOMEPAGEITEM.col ASC, HOMEPAGEITEM.priority ASC,  HOMEPAGEITEM.type DESC, HOMEPAGEITEM.begindate DESC, HOMEPAGEITEM.id DESC, HOMEPAGEITEML.language DESC";

    /**
     * Appended by getHomepageItemsByType; unlike SEL_HPI_B_DATE it sorts by type first, so the
     * requested types come out grouped.
     */
    private final String ORDER_BY_CLAUSE = "ORDER BY HOMEPAGEITEM.type ASC, HOMEPAGEITEM.col ASC, HOMEPAGEITEM.priority ASC, HOMEPAGEITEM.begindate DESC, HOMEPAGEITEM.id DESC, HOMEPAGEITEML.language DESC";

    /**
     * Returns every language row of one item, language descending, so a row with language N comes
     * before one with F.
     */
    private final String SEL_HOMEPAGEITEM_B_ID = SELECT_HPI + "AND HOMEPAGEITEM.id=? ORDER BY HOMEPAGEITEML.language DESC";

    // Get the timestamp the data was published
    private final String SEL_LASTREFRESHED = "SELECT LASTREFRESHED FROM REFRESHLOGNN";

    // update the timestamp the data was published
    private final String UPDATE_LASTREFRESHED = "UPDATE REFRESHLOGNN SET LASTREFRESHED = ?";

    /**
     * Run right after the insert in saveHomepageItem; the highest ID is taken as the id of the row
     * just inserted, which the two text rows then reference.
     */
    private final String SEL_LAST_VALUE_FROM_INSERT_HOMEPAGE_TRIGGER = "SELECT MAX(ID) FROM HOMEPAGEITEM;";
    /**
     * The ID column is not listed, so the database supplies it; the six values are bound in this
     * order by HomepageItemStatementSetter.
     */
    private final String INSERT_HOMEPAGEITEM = "INSERT INTO HOMEPAGEITEM (TARGETGROUP, BEGINDATE, ENDDATE, COL, PRIORITY, TYPE) VALUES (?, ?, ?, ?, ?, ?)";

    /**
     * Same six values as the insert, plus the ID as seventh parameter, which
     * HomepageItemStatementSetter binds only when update is true.
     */
    private final String UPDATE_HOMEPAGEITEM = "UPDATE HOMEPAGEITEM SET TARGETGROUP = ?, BEGINDATE = ?, ENDDATE = ?, COL = ?, PRIORITY = ?, TYPE = ? WHERE ID = ?";
    /**
     * Key columns come first here, whereas UPDATE_HOMEPAGEITEML puts them last in its WHERE
     * clause; HomepageItemTextStatementSetter follows that difference.
     */
    private final String INSERT_HOMEPAGEITEML = "INSERT INTO HOMEPAGEITEML (HOMEPAGEITEMREF, LANGUAGE, LAYOUT, TITLE, TEXT, IMAGE, CONTENT, STEP) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Matches one language row of one item; an UPDATE that matches no row changes nothing, so an
     * item lacking an N or F row does not get one through updateHomepageItem.
     */
    private final String UPDATE_HOMEPAGEITEML = "UPDATE HOMEPAGEITEML SET LAYOUT = ?, TITLE = ?, TEXT = ?, IMAGE = ?, CONTENT = ?, STEP = ? WHERE HOMEPAGEITEMREF = ? AND LANGUAGE = ?";
    private final String DELETE_HOMEPAGEITEM = "DELETE FROM HOMEPAGEITEM WHERE ID = ?";
    private final String DELETE_HOMEPAGEITEML = "DELETE FROM HOMEPAGEITEML WHERE HOMEPAGEITEMREF = ?";

    public HomepageItemsDAOJdbcImpl() {
    }

    /**
     * HomepageItems_DataAccessBean builds this DAO with this constructor, passing its own
     * datasource.
     */
    public HomepageItemsDAOJdbcImpl(DataSource ds) {
        setDatasource(ds);
    }
    

    /**
     * Implementation of {@link HomepageItemsDAO#getHomepageItems()}.
     */
    @Override
    @Transactional(readOnly = true)

    public List<HomepageItem> getHomepageItems() {
        List<HomepageItem> homepageItemList = new ArrayList<HomepageItem>();
        // Each row becomes one HomepageItem through createHomepageItem, so an item stored in two
        // languages appears twice, its two entries adjacent.
        homepageItemList = getJdbcTemplate().query(SEL_HPI_B_DATE, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                return createHomepageItem(rs);
            }
        });
        return homepageItemList;
    }

    @Override
    @Transactional(readOnly = true)
    public List<HomepageItem> getHomepageItemsByType(Type type) {

        List<HomepageItem> homepageItemList = new ArrayList<HomepageItem>();
        // The IN list comes from the type's SQL names; for names A and B this appends AND
        // HOMEPAGEITEM.type IN ('A','B') and then ORDER_BY_CLAUSE.
        StringBuilder sql = new StringBuilder(SELECT_HPI)
            .append(" AND HOMEPAGEITEM.type IN (")
            .append(toInString(type.getSqlType()))
            .append(") ")
            .append(ORDER_BY_CLAUSE);
        // The extractor walks the whole result itself and yields the same list a RowMapper would;
        // an empty result gives an empty list.
        homepageItemList = (List<HomepageItem>) getJdbcTemplate().query(sql.toString(), new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException,
                    DataAccessException {
                List<HomepageItem> hpiList = new ArrayList<HomepageItem>();
                while (rs.next()) {
                    hpiList.add(createHomepageItem(rs));
                }
                return hpiList;
            }
        });
        return homepageItemList;
    }

 

    @Override
    @Transactional(readOnly = true)
    public List<HomepageItem> getHomepageItem(Long id) {
        List<HomepageItem> homepageItemList = new ArrayList<HomepageItem>();
        // The id is the only bind parameter; an unknown id gives an empty list, not an exception.
        homepageItemList = getJdbcTemplate().query(SEL_HOMEPAGEITEM_B_ID, new Object[] { id }, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                return createHomepageItem(rs);
            }
        });
        return homepageItemList;
    }

    @Override
    @Transactional(readOnly = true)
    public long getRefreshTime() {
        // Returns the millisecond value written by publish; queryForLong expects the query to
        // return exactly one row.
        return getJdbcTemplate().queryForLong(SEL_LASTREFRESHED);
    }

    @Override
    @Transactional
    public void publish() {
        // Writes the current time in milliseconds, as a DECIMAL, into every row of REFRESHLOGNN;
        // the caching bean reloads once it reads a value larger than the last one it saw.
        getJdbcTemplate().update(UPDATE_LASTREFRESHED, new Object[]{(new Date().getTime())},
                new int[]{java.sql.Types.DECIMAL});
    }

    @Override
    @Transactional
    public void saveHomepageItem(String contentType, String targetGroup, Date beginDate, Date endDate, Integer column, Integer priority,
                                 final String titleN, String titleF, final String textN,
                                 String textF, final String imageN, String imageF,
                                 final String contentN, String contentF, final String stepN, String stepF) {
        // The parent row is inserted first because the text rows need its id; the 0L id is not
        // bound, since update is false.
        getJdbcTemplate().update(INSERT_HOMEPAGEITEM, new HomepageItemStatementSetter(false, 0L, targetGroup, beginDate, endDate, column, priority, contentType));
        // The id read back becomes HOMEPAGEITEMREF for one N row and one F row, filled from the
        // parameters ending in N and F respectively.
        Long newId = getJdbcTemplate().queryForLong(SEL_LAST_VALUE_FROM_INSERT_HOMEPAGE_TRIGGER);
        getJdbcTemplate().update(INSERT_HOMEPAGEITEML, new HomepageItemTextStatementSetter(false, "N", newId, titleN, textN, imageN, contentN, stepN));
        getJdbcTemplate().update(INSERT_HOMEPAGEITEML, new HomepageItemTextStatementSetter(false, "F", newId, titleF, textF, imageF, contentF, stepF));
    }


    @Override
    @Transactional
    public void updateHomepageItem(Long id, String contentType, String targetGroup, Date beginDate, Date endDate, Integer column, Integer priority,
                                   final String titleN, String titleF, final String textN,
                                   String textF, final String imageN, String imageF,
                                   final String contentN, String contentF, final String stepN, String stepF) {

        // The parent row is updated by id, then the N and F text rows by the pair of item id and
        // language.
        getJdbcTemplate().update(UPDATE_HOMEPAGEITEM, new HomepageItemStatementSetter(true, id, targetGroup, beginDate, endDate, column, priority, contentType));
        getJdbcTemplate().update(UPDATE_HOMEPAGEITEML, new HomepageItemTextStatementSetter(true, "N", id, titleN, textN, imageN, contentN, stepN));
        getJdbcTemplate().update(UPDATE_HOMEPAGEITEML, new HomepageItemTextStatementSetter(true, "F", id, titleF, textF, imageF, contentF, stepF));

    }

    /**
     * Binds one HOMEPAGEITEML row for INSERT_HOMEPAGEITEML or UPDATE_HOMEPAGEITEML; the update
     * flag only decides where the key pair (item id, language) goes, so one field order serves
     * both statements.
     */
    private static class HomepageItemTextStatementSetter implements PreparedStatementSetter {

        private final boolean update;
        private final String language;
        private final Long hpiId;
        private final String title;
        private final String text;
        private final String image;
        private final String content;
        private final String step;

        private HomepageItemTextStatementSetter(boolean update, String language, Long hpiId, String title, String text, String image, String content, String step) {
            this.update = update;
            this.language = language;
            this.hpiId = hpiId;
            this.title = title;
            this.text = text;
            this.image = image;
            this.content = content;
            this.step = step;
        }

        public void setValues(PreparedStatement ps) throws SQLException {
            // Worked positions: for an insert, id is 1, language 2, layout 3 and title to step 4
            // to 8; for an update, layout to step take 1 to 6, id 7 and language 8.
            int i = 1;
            if (!update) {
                ps.setLong(i++, hpiId);
                ps.setString(i++, language);
            }
            // Layout is set to type1 on every write through this setter, whatever the value passed
            // in elsewhere.
            ps.setString(i++, "type1"); // LAYOUT
            // A null field is bound as an explicit VARCHAR NULL, and the counter still advances so
            // later positions stay aligned.
            if (title != null) {
                ps.setString(i++, title); // TITLE
            } else {
                ps.setNull(i++, Types.VARCHAR);
            }
            if (text != null) {
                ps.setString(i++, text); // TEXT
            } else {
                ps.setNull(i++, Types.VARCHAR);
            }
            if (image != null) {
                ps.setString(i++, image);   // IMAGE
            } else {
                ps.setNull(i++, Types.VARCHAR);
            }
            if (content != null) {
                ps.setString(i++, content); //CONTENT
            } else {
                ps.setNull(i++, Types.VARCHAR);
            }
            if (step != null) {
                ps.setString(i++, step);  // STEP
            } else {
                ps.setNull(i++, Types.VARCHAR);
            }
            if (update) {
                //where clause
                ps.setLong(i++, hpiId);
                ps.setString(i++, language);
            }
        }
    }

    /**
     * Binds HOMEPAGEITEM values for INSERT_HOMEPAGEITEM or UPDATE_HOMEPAGEITEM, adding the id as
     * seventh parameter only for an update.
     */
    private static class HomepageItemStatementSetter implements PreparedStatementSetter {

        private final Boolean update;
        private final Long id;
        private final String targetGroup;
        private final Date beginDate;
        private final Date endDate;
        private final Integer column;
        private final Integer priority;
        private final String contentType;

        public HomepageItemStatementSetter(Boolean update, Long id, String targetGroup, Date beginDate, Date endDate,
                                           Integer column, Integer priority, String contentType) {
            this.update = update;
            this.id = id;
            this.targetGroup = targetGroup;
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.column = column;
            this.priority = priority;
            this.contentType = contentType;
        }

        public void setValues(PreparedStatement ps) throws SQLException {

            int i = 1;
            ps.setString(i++, targetGroup); //targetGroup

            // beginDate must be non-null because it is dereferenced without a check, while endDate
            // may be null and is then stored as SQL NULL.
            ps.setDate(i++, new java.sql.Date(beginDate.getTime()));

            if (endDate != null) {
                ps.setDate(i++, new java.sql.Date(endDate.getTime()));
            } else {
                ps.setNull(i++, java.sql.Types.DATE);
            }
            // column and priority are unboxed by setInt, so both must be non-null.
            ps.setInt(i++, column); //column
            ps.setInt(i++, priority); //priority
            ps.setString(i++, contentType); //type
            if (update) {
                //where clause
                ps.setLong(i++, id);
            }
        }
    }

    /**
     * Joins the strings into a quoted, comma-separated list for an SQL IN clause: A and B give
     * 'A','B', one element gives 'A', and an empty array gives an empty string.
     */
    protected String toInString(String[] strings) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            sb.append("'").append(strings[i]).append("'");
            if (i < strings.length - 1) sb.append(",");
        }
        return sb.toString();
    }

    // ----- Protected methods ------------------------------------
    protected HomepageItem createHomepageItem(ResultSet rs) throws SQLException {
        // Columns are read by their position in SELECT_HPI, and each text column passes through
        // CharsetEncodingConverter.encodeCp1252 and then decodeUTF8 before it is stored.
        HomepageItem hpi = new HomepageItem();
        hpi.setContentType(CharsetEncodingConverter.decodeUTF8(CharsetEncodingConverter.encodeCp1252(rs.getString(1))));
        hpi.setId(rs.getLong(2));
        hpi.setLayout(CharsetEncodingConverter.decodeUTF8(CharsetEncodingConverter.encodeCp1252(rs.getString(10))));
        hpi.setLanguage(CharsetEncodingConverter.decodeUTF8(CharsetEncodingConverter.encodeCp1252(rs.getString(9))));
        // getInt returns 0 for an SQL NULL, so a missing col or priority becomes 0.
        hpi.setColumn(new Integer(rs.getInt(13)));
        hpi.setPriority(new Integer(rs.getInt(14)));

        // Only these content types get target group, title, content, detail text, image, step and
        // dates; an item of any other type keeps just type, id, layout, language, column and
        // priority.
        if (hpi.getContentType().equals("TEXT") ||
                hpi.getContentType().equals("FIXEDTEXT") ||
                hpi.getContentType().equals("KIJKER") ||
                hpi.getContentType().equals("KIJKER2") ||
                hpi.getContentType().equals("BANNER") ||
                hpi.getContentType().equals("INGINTRAINER") ||
                hpi.getContentType().equals("VERZEKERING") ||
                hpi.getContentType().equals("ALLERLEI") ||
                hpi.getContentType().equals("VASTELINK") ||
                hpi.getContentType().startsWith("PRODLINK_") ||
                hpi.getContentType().startsWith("EBCONNECTLINK")
        ) {

            hpi.setTargetGroup(CharsetEncodingConverter.decodeUTF8(CharsetEncodingConverter.encodeCp1252(rs.getString(3))));
            // Title, content and text (stored as detail text) are read as binary streams and
            // decoded by getContent before the same conversion; getContent returns null when the
            // column is SQL NULL.
            hpi.setTitle(CharsetEncodingConverter.decodeUTF8(CharsetEncodingConverter.encodeCp1252(getContent(hpi.getId(), rs.getBinaryStream(4)))));
            hpi.setContent(CharsetEncodingConverter.decodeUTF8(CharsetEncodingConverter.encodeCp1252(getContent(hpi.getId(), rs.getBinaryStream(7)))));
            hpi.setDetailText(CharsetEncodingConverter.decodeUTF8(CharsetEncodingConverter.encodeCp1252(getContent(hpi.getId(), rs.getBinaryStream(5)))));
            hpi.setImage(CharsetEncodingConverter.decodeUTF8(CharsetEncodingConverter.encodeCp1252(rs.getString(6))));
            hpi.setStep(CharsetEncodingConverter.decodeUTF8(CharsetEncodingConverter.encodeCp1252(rs.getString(8))));
            hpi.setBeginDate(rs.getDate(11));
            hpi.setEndDate(rs.getDate(12));
        }
        return hpi;
    }

    @Override
    @Transactional
    public void deleteHomepageItem(Long id) {
        //eerst de children van een homepageitem verwijderen, anders kan de homepageitem zelf niet verwijderd worden
        getJdbcTemplate().update(DELETE_HOMEPAGEITEML, new Object[]{id});
        getJdbcTemplate().update(DELETE_HOMEPAGEITEM, new Object[]{id});
    }

    /**
     * Reads the whole stream in 1024-byte chunks and decodes it as windows-1252; a 2500-byte value
     * is read as 1024, 1024 and 452 bytes. A read failure becomes a DataRetrievalFailureException
     * naming the item id, while an unsupported charset is only logged and yields an empty string.
     */
    protected String getContent(Long newsItemId, InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int len = 0;
            byte buf[] = new byte[1024];
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            LOG.warn("IOException", e);
            throw new DataRetrievalFailureException("Could not read the content of item " + newsItemId, e);
        }

        String result = "";

        try {
            result = new String(out.toByteArray(), "windows-1252");
        }

        catch (UnsupportedEncodingException e) {
            LOG.warn("Unsupported encoding exception thrown when loading news content for item id: " + newsItemId, e);
        }

        return result;
    }

}
