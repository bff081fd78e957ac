/*
 * Holds one homepage entry as a serializable bean with plain getters and setters, and checks its
 * cross-field rules on demand. Callers fill the fields through the setters, then call
 * assertInvariants, which collects every broken rule into one message and throws a single
 * Exception that lists them all.
 */
package be.fenridex.obvia.common;

import java.io.Serializable;
import java.util.Date;

public class HomepageItem implements Serializable {

	private Long id;
	private Date beginDate;
	private Date endDate;
	private String title;
	private String targetGroup;
	private String layout;
	private String contentType;
	/**
	 * Only checked for null; no range is enforced on column or priority.
	 */
	private Integer column;
	private Integer priority;
	private String language;
	private String detailText;
	private String image;
	private String content;
	private String step;

	/**
	 * Appends one message per broken rule and throws only at the end, so one call reports all
	 * problems rather than the first. For example, contentType "POLL" with a beginDate set and
	 * column null yields both the beginDate and the column messages in a single exception.
	 */
	public void assertInvariants() throws Exception {
		String exceptionMsg = "";
		if (contentType == null) {
			exceptionMsg += "HomepageItem.contentType can never be null!";
		}
		if (contentType == null) {
			exceptionMsg += "; HomepageItem.contentType can never be null!";
		} else {
			// The comparison is exact and case-sensitive, so "text" or "Text" fails this check.
			if (!contentType.equals("TEXT") && !contentType.equals("POLL") && !contentType.equals("INQUIRY")) {
				exceptionMsg += "; HomepageItem.contentType must be one of TEXT, POLL or INQUIRY";
			}
			// TEXT requires a beginDate, but its endDate may stay null.
			if (contentType.equals("TEXT")) {
				if (beginDate == null) {
					exceptionMsg += "; HomepageItem.beginDate can never be null if HomepageItem.contentType is TEXT";
				}
			}
			// POLL and INQUIRY items must leave beginDate, endDate and targetGroup unset.
			if (contentType.equals("POLL") || contentType.equals("INQUIRY")) {
				if (beginDate != null) {
					exceptionMsg += "; HomepageItem.beginDate should be null if HomepageItem.contentType is POLL or INQUIRY";
				}
				if (endDate != null) {
					exceptionMsg += "; HomepageItem.endDate should be null if HomepageItem.contentType is POLL or INQUIRY";
				}
				if (targetGroup != null) {
					exceptionMsg += "; HomepageItem.targetGroup should be null if HomepageItem.contentType is POLL or INQUIRY";
				}
			}
		}
		// These three fields are required for every content type, including when contentType is
		// null.
		if (column == null) {
			exceptionMsg += "; HomepageItem.column can never be null";
		}
		if (priority == null) {
			exceptionMsg += "; HomepageItem.priority can never be null";
		}
		if (language == null) {
			exceptionMsg += "; HomepageItem.language can never be null";
		}
		if (!exceptionMsg.equals("")) {
			throw new Exception(exceptionMsg);
		}

	}

	public Long getId() {
		return id;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetGroup() {
		return targetGroup;
	}

	public String getLayout() {
		return layout;
	}

	public String getContentType() {
		return contentType;
	}

	public Integer getColumn() {
		return column;
	}

	public Integer getPriority() {
		return priority;
	}

	public String getLanguage() {
		return language;
	}

	public String getDetailText() {
		return detailText;
	}

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}

	public String getStep() {
		return step;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Stores the caller's Date reference itself, so later changes to that object show up in this
	 * item.
	 */
	public void setBeginDate(Date date) {
		this.beginDate = date;
	}

	public void setEndDate(Date date) {
		this.endDate = date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetGroup(String targetGroup) {
		this.targetGroup = targetGroup;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setColumn(Integer column) {
		this.column = column;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setDetailText(String detailText) {
		this.detailText = detailText;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setStep(String step) {
		this.step = step;
	}

}
