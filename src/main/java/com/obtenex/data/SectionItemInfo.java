/*
 * Holds one section joined with one of its posts as plain strings: the section's id, name, icon,
 * order, pay and autopush flags and dates, plus the post's id, title, photo and creation date and
 * a user-paid value. Every field starts null and changes only through its setter, and nothing is
 * parsed or checked, so flags, orders and dates stay in whatever text form the caller passed in.
 */
package com.obtenex.data;

public class SectionItemInfo {
	private String id = null;
	private String post_id = null;
	private String name = null;
	private String icon = null;
	private String itemorder = null;
	private String paysection = null;
	private String autopush = null;
	private String createddate = null;
	private String publishdate = null;
	private String post_title = null;
	private String post_photo = null;
	private String post_createddate = null;
	private String user_paid = null;

	/**
	 * Accessor names do not match the field names: getSectionid reads id, and getPostid reads
	 * post_id.
	 */
	public String getSectionid() {
		return id;
	}

	public void setSectionid(String id) {
		this.id = id;
	}
	public String getPostid() {
		return post_id;
	}

	public void setPostid(String post_id) {
		this.post_id = post_id;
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
	
	
	/**
	 * The order is held as text, so a caller that ranks sections by it has to parse it first,
	 * because text order puts "10" before "9".
	 */
	public String getSectionOrder() {
		return itemorder;
	}

	public void setSectionOrder(String itemorder) {
		this.itemorder = itemorder;
	}
	/**
	 * Returns the raw paysection text rather than a boolean; deciding which values mean a paid
	 * section is left to the caller.
	 */
	public String getIsPaySection() {
		return paysection;
	}

	public void setIsPaySection(String paysection) {
		this.paysection = paysection;
	}
	public String getWillAutopush() {
		return autopush;
	}

	public void setWillAutopush(String autopush) {
		this.autopush = autopush;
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
	public String getPostTitle() {
		return post_title;
	}

	public void setPostTitle(String post_title) {
		this.post_title = post_title;
	}

	public String getPostPhoto() {
		return post_photo;
	}

	public void setPostPhoto(String post_photo) {
		this.post_photo = post_photo;
	}

	public String getPostCreatedDate() {
		return post_createddate;
	}

	public void setPostCreatedDate(String post_createddate) {
		this.post_createddate = post_createddate;
	}
	
	public String getUserPaid() {
		return user_paid;
	}

	/**
	 * The isPaid argument is stored in user_paid as given, with no conversion.
	 */
	public void setUserPaid(String isPaid) {
		this.user_paid = isPaid;
	}
	
}
