/*
 * Holds one post as strings: its ids, order, title, photo name, dates, body HTML and share HTML,
 * plus an int position within its page. PostListAdapter uses the section id to look up the photo
 * base path, and shows the photo row only when the photo is non-empty.
 */
package com.obtenex.data;

public class PostItemInfo {
	private String id = null;
	/**
	 * Used as the key into DataManager's post data when a photo URL is built.
	 */
	private String sectionid = null;
	private String itemorder = null;
	private String title = null;
	/**
	 * Holds only the file name, and the adapter puts the section page's photopath in front of it.
	 * A null or empty value selects the text-only row.
	 */
	private String photo = null;
	private String createddate = null;
	private String publishdate = null;
	private String post_content_html = null;
	private String share_content_html = null;

	/**
	 * Defaults to 0 until set, while the string fields default to null.
	 */
	private int positionInPage;


	public String getPostid() {
		return id;
	}

	public void setPostid(String id) {
		this.id = id;
	}

	public String getSectionID() {
		return sectionid;
	}

	public void setSectionID(String sectionid) {
		this.sectionid = sectionid;
	}

	public String getSectionOrder() {
		return itemorder;
	}

	public void setSectionOrder(String itemorder) {
		this.itemorder = itemorder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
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

	public String getPostContentHtml() {
		return post_content_html;
	}

	public void setPostContentHtml(String post_content_html) {
		this.post_content_html = post_content_html;
	}
	
	public String getShareContentHtml() {
		return share_content_html;
	}

	public void setShareContentHtml(String share_content_html) {
		this.share_content_html = share_content_html;
	}

	public int getpositionInPage() {
		return positionInPage;
	}

	public void setpositionInPage(int positionInPage) {
		this.positionInPage = positionInPage;
	}
}
