/*
 * Describes one purchasable option for a section: its own id, the id of the section it belongs to,
 * the googlecheckoutproductid and paypalproductid product ids with their matching prices, a
 * period, and created and publish dates. All values are unparsed strings that default to null, so
 * currency handling, price arithmetic and period units are left to the callers.
 */
package com.obtenex.data;

public class SectionPurchaseItem {
	private String id = null;
	private String sectionid  = null;
	private String googlecheckoutproductid  = null;
	private String paypalproductid   = null;
	private String googlecheckout_price   = null;
	private String paypal_price   = null;
	private String period = null;
	private String createddate = null;
	private String publishdate = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSectionid() {
		return sectionid;
	}

	public void setSectionid(String sectionid) {
		this.sectionid = sectionid;
	}

	public String getGooglecheckoutproductid() {
		return googlecheckoutproductid;
	}

	public void setGooglecheckoutproductid(String googlecheckoutproductid) {
		this.googlecheckoutproductid = googlecheckoutproductid;
	}

	public String getPaypalproductid() {
		return paypalproductid;
	}

	public void setPaypalproductid(String paypalproductid) {
		this.paypalproductid = paypalproductid;
	}

	/**
	 * This pair reads and writes googlecheckout_price; only these accessor names drop the
	 * googlecheckout prefix, while the paypal pair keeps its own.
	 */
	public String getCheckoutPrice() {
		return googlecheckout_price;
	}

	public void setCheckoutPrice(String price) {
		this.googlecheckout_price = price;
	}

	public String getPaypalPrice() {
		return paypal_price;
	}

	public void setPaypalPrice(String price) {
		this.paypal_price = price;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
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
	
}
