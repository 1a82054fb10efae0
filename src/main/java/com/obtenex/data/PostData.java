/*
 * Holds one page of a post-list response: a success code, the photo and share base paths, the
 * paging fields and the posts keyed by string in insertion order. PostListAdapter puts photopath
 * in front of each post's photo name to build the image URL.
 */
package com.obtenex.data;

import java.util.LinkedHashMap;

public class PostData {
	private LinkedHashMap<String, PostItemInfo> postITEMS = null;
	private String successCode = null;
	private String photopath = null;
	private String sharedomain = null;
	private String next = null;
	private String total = null;

	public String getsuccessCode() {
		return successCode;
	}

	public void setsuccessCode(String s) {
		successCode = s;
	}

	public String getphotopath() {
		return photopath;
	}

	public void setphotopath(String s) {
		photopath = s;
	}

	public String getsharedomain() {
		return sharedomain;
	}

	public void setsharedomain(String s) {
		sharedomain = s;
	}

	public String getnext() {
		return next;
	}

	public void setnext(String d) {
		next = d;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String t) {
		total = t;
	}

	public LinkedHashMap<String, PostItemInfo> getPostData() {
		return postITEMS;
	}

	public void setPostData(LinkedHashMap<String, PostItemInfo> m) {
		postITEMS = m;
	}

	public void addPostData(String key, PostItemInfo data) {
		// The map is created lazily, so getPostData returns null until the first add or set. A
		// repeated key replaces the post in its original position.
		if (this.postITEMS == null) {
			this.postITEMS = new LinkedHashMap<String, PostItemInfo>();
		}
		this.postITEMS.put(key, data);
	}

	public String getString() {
		// The post map must exist, through an add or a set, before this is called, because
		// toString is called on it directly.
		return "successCode" + successCode + postITEMS.toString();
	}
}
