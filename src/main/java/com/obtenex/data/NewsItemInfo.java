/*
 * Mutable holder for one news item, filled through its setters and read back through its getters;
 * nothing is validated, so any string, null included, is kept as given.
 */
package com.obtenex.data;

/**
 * One system news or push notification item. Strings stay null until set.
 */
public class NewsItemInfo {
	private String id = null;
	private String title = null;
	private String createddate = null;
	private String publishdate = null;
	private String content = null;

	/**
	 * The id field is read and written under the name newsid.
	 */
	public String getNewsid() {
		return id;
	}

	public void setNewsid(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatedDate() {
		return createddate;
	}

	public void setCreatedDate(String createddate) {
		this.createddate = createddate;
	}

	public void setPublishDate(String publishdate) {
		this.publishdate = publishdate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
