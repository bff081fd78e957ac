package be.fenridex.obvia.db;

import be.fenridex.obvia.common.HomepageItem;

import java.util.Date;
import java.util.List;

/**
 * Interface for Homepage items
 */
public interface HomepageItemsDAO {

	public static enum Type {
	
		HOMEPAGELINKS("ALLERLEI", "BANNER", "INGINTRAINER", "KIJKER","KIJKER2","VASTELINK","VERZEKERING"),
		PRODUCTLINKS("PRODLINK_PERSWAGEN","PRODLINK_DUBBELWAGEN","PRODLINK_MINIBUS","PRODLINK_JEEPPERS","PRODLINK_JEEPLICHT","PRODLINK_LICHTVRACHT","PRODLINK_BROMFIETS","PRODLINK_SNORFIETS","PRODLINK_LESWAGEN","PRODLINK_PERSWAGEN_BVS","PRODLINK_DUBBELWAGEN_BVS",
				"PRODLINK_MINIBUS_BVS","PRODLINK_JEEPPERS_BVS","PRODLINK_JEEPLICHT_BVS","PRODLINK_LICHTVRACHT_BVS","PRODLINK_BROMFIETS_BVS","PRODLINK_SNORFIETS_BVS","PRODLINK_LESWAGEN_BVS","PRODLINK_MOBILHOME","PRODLINK_MOTORFIETS","PRODLINK_OLDTIMER",
				"PRODLINK_INZITTENDEN","PRODLINK_BIJSTAND","PRODLINK_LICHONGEVALVERK","PRODLINK_BRANDPART","PRODLINK_ALLERISCOMP","PRODLINK_BRANDHANDEL","PRODLINK_BAPL","PRODLINK_BAA",
				"PRODLINK_BAB","PRODLINK_OAB","PRODLINK_LICHONGEVALGEZIN","PRODLINK_HUISPERSONEEL","PRODLINK_LIPS","PRODLINK_PENSVIAVEN","PRODLINK_VAPZ","PRODLINK_VAPZ-RIZIV","PRODLINK_SAFEPROFIT","PRODLINK_RECORD-PREMIUMINVEST",
				"PRODLINK_GEWAARINK","PRODLINK_NONSTOP","PRODLINK_COMFORTDEAL","PRODLINK_MIJNGEGEVENS","PRODLINK_ADRESWIJZIGING","PRODLINK_MANTEL"),
		EBCONNECTLINKS("EBCONNECTLINK");
		
		private final String[] sqlType;
		
		Type(String... sqlType){
			this.sqlType = sqlType;
		}
		
		protected String[] getSqlType(){
			return sqlType;
		}
		
		public static Type getType(String strType) {
			for (Type type : Type.values()){
				for (String sqlValue : type.getSqlType()) {
					if (sqlValue.equals(strType))
						return type;
				}
			}
			return null;
		}
	}
	
	/**
	 * Retrieves all Homepage items
	 * @return List of HomepageItems
	 */
	public List<HomepageItem> getHomepageItems();
	
	/**
	 * Retrieves all Homepage items of the requested type
	 * @return List of HomepageItems
	 */
	public List<HomepageItem> getHomepageItemsByType(Type type);

	public List<HomepageItem> getHomepageItem(Long id);
	
	/**
	 * Publish the database table values
	 */
	public void publish();

	/**
	 * Retrieves the time the homepage items were last refreshed.
	 * @return the refresh time
	 */
	public long getRefreshTime();

	/**
	 * Add a homepage item to the database
	 * @param title
	 * @param targetGroup
	 * @param beginDate
	 * @param endDate
	 * @param column
	 * @param priority
	 * @param layout
	 * @param contentType
	 * @param language
	 * @param detailText
	 * @param image
	 * @param content
	 */
	public void saveHomepageItem(String title, String targetGroup, Date beginDate, Date endDate, Integer column, Integer priority,
			String layout, String contentType, String language, String detailText, String image, String content, String step,
			String extra1, String extra2, String extra3);

	/**
	 * @param id
	 * @param title
	 * @param targetGroup
	 * @param beginDate
	 * @param endDate
	 * @param column
	 * @param priority
	 * @param layout
	 * @param contentType
	 * @param language
	 * @param detailText
	 * @param image
	 * @param content
	 */
	public void updateHomepageItem(Long id, String title, String targetGroup, Date beginDate, Date endDate, Integer column, Integer priority,
			String layout, String contentType, String language, String detailText, String image, String content, String step, 
			String extra1, String extra2, String extra3);

	/**
	 * @param id
	 */
	public void deleteHomepageItem(Long id);

}
