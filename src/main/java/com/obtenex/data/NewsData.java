package com.obtenex.data;

import java.util.LinkedHashMap;

/**
 * One page of news items in insertion order. next is kept as the raw string.
 */
public class NewsData {
	private String successCode = null;
	private String next = null;
	private LinkedHashMap<String, NewsItemInfo> NEWS = null;

	public String getsuccessCode() {
		return successCode;
	}

	public void setsuccessCode(String d) {
		successCode = d;
	}
	
	public String getnext() {
		return next;
	}

	public void setnext(String d) {
		next = d;
	}

	public LinkedHashMap<String, NewsItemInfo> getNewsData() {
		return NEWS;
	}
	
	public void setNewsData(LinkedHashMap<String, NewsItemInfo> d) {
		NEWS = d;
	}
	
	/**
	 * The map is created on first add. A repeated key replaces the item but keeps its original
	 * position.
	 */
	public void addNewsData(String key, NewsItemInfo data) {
		if (this.NEWS == null) {
			this.NEWS = new LinkedHashMap<String, NewsItemInfo>();
		}
		this.NEWS.put(key, data);
	}
	
}
