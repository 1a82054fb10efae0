/*
 * Holds one purchase record as strings: the section id, read and written through getsectionid and
 * setsectionid, and its created and expire dates, all null until set.
 */
package com.obtenex.data;

public class PurchaseInfo {
	private String id = null;
	private String createddate = null;
	private String expiredate = null;

	public String getsectionid() {
		return id;
	}

	public void setsectionid(String id) {
		this.id = id;
	}

	public String getCreatedDate() {
		return createddate;
	}

	public void setCreatedDate(String createddate) {
		this.createddate = createddate;
	}

	public String getexpiredate() {
		return expiredate;
	}

	public void setexpiredate(String expiredate) {
		this.expiredate = expiredate;
	}
}
