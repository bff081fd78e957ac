package be.fenridex.monitoring;

public class MonitoringData {

	private String producentNr = "";

	private String intern = "";

	private String userId = "";

	private String polisNr = "";

	private String application = "";

	private String transactionType = "";

	private String productCode = "";

	private String beheersKantoor = "";

	private String datum = "";

	private String tijdStip = "";

	private String status = "";

	private String korting = "";

	private String commissie = "";
	
	private String item = "";

	private String items = "";

	/**
	 * @return the producentNr
	 */
	public String getProducentNr() {
		return producentNr;
	}

	/**
	 * @param producentNr
	 *            the producentNr to set
	 */
	public void setProducentNr(String producentNr) {
		this.producentNr = producentNr;
	}

	/**
	 * @return the intern
	 */
	public String getIntern() {
		return intern;
	}

	/**
	 * @param intern
	 *            the intern to set
	 */
	public void setIntern(String intern) {
		this.intern = intern;
	}

	/**
	 * @return the polisNr
	 */
	public String getPolisNr() {
		return polisNr;
	}

	/**
	 * @param polisNr
	 *            the polisNr to set
	 */
	public void setPolisNr(String polisNr) {
		this.polisNr = polisNr;
	}

	/**
	 * @return the application
	 */
	public String getApplication() {
		return application;
	}

	/**
	 * @param application
	 *            the application to set
	 */
	public void setApplication(String application) {
		this.application = application;
	}

	/**
	 * @return the transactionType
	 */
	public String getTransactionType() {
		return transactionType;
	}

	/**
	 * @param transactionType
	 *            the transactionType to set
	 */
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * @return the productCode
	 */
	public String getProductCode() {
		return productCode;
	}

	/**
	 * @param productCode
	 *            the productCode to set
	 */
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	/**
	 * @return the beheersKantoor
	 */
	public String getBeheersKantoor() {
		return beheersKantoor;
	}

	/**
	 * @param beheersKantoor
	 *            the beheersKantoor to set
	 */
	public void setBeheersKantoor(String beheersKantoor) {
		this.beheersKantoor = beheersKantoor;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the korting
	 */
	public String getKorting() {
		return korting;
	}

	/**
	 * @param korting
	 *            the korting to set
	 */
	public void setKorting(String korting) {
		this.korting = korting;
	}

	/**
	 * @return the commissie
	 */
	public String getCommissie() {
		return commissie;
	}

	/**
	 * @param commissie
	 *            the commissie to set
	 */
	public void setCommissie(String commissie) {
		this.commissie = commissie;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(String items) {
		this.items = items;
	}

	/**
	 * @return the items
	 */
	public String getItems() {
		return items;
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
	 * @param datum the datum to set
	 */
	public void setDatum(String datum) {
		this.datum = datum;
	}

	/**
	 * @return the datum
	 */
	public String getDatum() {
		return datum;
	}

	/**
	 * @param tijdStip the tijdStip to set
	 */
	public void setTijdStip(String tijdStip) {
		this.tijdStip = tijdStip;
	}

	/**
	 * @return the tijdStip
	 */
	public String getTijdStip() {
		return tijdStip;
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
