/*
 * Plain holder for one section record. It keeps an id, a name, an icon, an order, the created,
 * publish and expire dates and a paid marker, all as strings that stay null until set.
 */
package com.obtenex.data;

public class Info{
	/**
	 * This id is read and written through getsectionid and setsectionid.
	 */
	private String id = null;
	private String name = null;
	private String icon = null;
	private String itemorder = null;
	private String createddate = null;
	private String publishdate = null;
	private String expiredate = null;
	/**
	 * Kept as a string exactly as set, with no conversion to a boolean.
	 */
	private String user_paid = null;

	public String getsectionid() {
		return id;
	}

	public void setsectionid(String id) {
		this.id = id;
	}

	public String getSectionName() {
		return name;
	}

	public void setSectionName(String name) {
		this.name = name;
	}

	public String getSectionIcon() {
		return icon;
	}

	public void setSectionIcon(String icon) {
		this.icon = icon;
	}

	public String getSectionOrder() {
		return itemorder;
	}

	public void setSectionOrder(String itemorder) {
		this.itemorder = itemorder;
	}

	public String getCreatedDate() {
		return createddate;
	}

	public void setCreatedDate(String createddate) {
		this.createddate = createddate;
	}

	public String getPublishDate() {
		return publishdate;
	}

	public void setPublishDate(String publishdate) {
		this.publishdate = publishdate;
	}

	public String getUserPaid() {
		return user_paid;
	}

	public void setUserPaid(String user_paid) {
		this.user_paid = user_paid;
	}

	public String getexpiredate() {
		return expiredate;
	}

	public void setexpiredate(String expiredate) {
		this.expiredate = expiredate;
	}

}
