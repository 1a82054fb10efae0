/*
 * Holds a parsed section-list response: a success code, an icon path and records keyed by string
 * in insertion order.
 */
package com.obtenex.data;

import java.util.LinkedHashMap;

public class InfoData {
	private String successCode = null;
	private LinkedHashMap<String, Info> Records = null;
	private String iconpath = null;

	public String getsuccessCode() {
		return successCode;
	}

	public void setsuccessCode(String s) {
		successCode = s;
	}

	public LinkedHashMap<String, Info> getRecordsData() {
		return Records;
	}

	public void setRecordsData(LinkedHashMap<String, Info> m) {
		Records = m;
	}

	public void addRecordsData(String key, Info data) {
		// The map is created lazily, so getRecordsData returns null until a record is added or a
		// map is set. A repeated key replaces the value but keeps its first position.
		if (this.Records == null) {
			this.Records = new LinkedHashMap<String, Info>();
		}
		this.Records.put(key, data);
	}

	public String geticonpath() {
		return iconpath;
	}

	public void seticonpath(String iconpath) {
		this.iconpath = iconpath;
	}

}
