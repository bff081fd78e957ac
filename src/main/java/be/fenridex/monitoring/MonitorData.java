package be.fenridex.monitoring;

public class MonitorData {

	private String application;

	private String group;

	private String userType;

	private String userId;

	private String gsNr;

	private String item;

	/**
	 * @param application the application to set
	 */
	public void setApplication(String application) {
		this.application = application;
	}

	/**
	 * @return the application
	 */
	public String getApplication() {
		return application;
	}

	/**
	 * @param group the group to set
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * @return the group
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * @param userType the userType to set
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * @return the userType
	 */
	public String getUserType() {
		return userType;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the userID
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param gsNr the gsNr to set
	 */
	public void setGsNr(String gsNr) {
		this.gsNr = gsNr;
	}

	/**
	 * @return the gsNr
	 */
	public String getGsNr() {
		return gsNr;
	}

	/**
	 * @param item the item to set
	 */
	public void setItem(String item) {
		this.item = item;
	}

	/**
	 * @return the item
	 */
	public String getItem() {
		return item;
	}

	
	
}
