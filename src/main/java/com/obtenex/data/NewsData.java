package com.obtenex.data;

import java.util.LinkedHashMap;

/**
 * One page of news items in insertion order. next is kept as the raw string.
 */
public class NewsData {
	private String successCode = null;
	private String next = null;
	// Empty, not null, for a page with no items, so its readers find no news rather than crash.
	private LinkedHashMap<String, NewsItemInfo> NEWS = new LinkedHashMap<String, NewsItemInfo>();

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
	 * The map is created here if set to null before. A repeated key replaces the item but keeps its original
	 * position.
	 */
	public void addNewsData(String key, NewsItemInfo data) {
		if (this.NEWS == null) {
			this.NEWS = new LinkedHashMap<String, NewsItemInfo>();
		}
		this.NEWS.put(key, data);
	}
	
}
