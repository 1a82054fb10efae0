/*
 * Plain mutable record of one reply's fields, set by a parser and read by callers. Nothing here
 * parses or checks values; the success code stays text such as "1" or "0".
 */
package com.obtenex.xml;

/**
 * A login, register or add-purchase reply. Strings stay null until set.
 */
public class Login_XML {
	private String successCode = null;
	private String message = null;
	private String userid = null;
	private String email = null;
	private String createddate = null;

	/**
	 * Kept as text, so callers compare it with strings such as "1".
	 */
	public String getsuccessCode() {
		return successCode;
	}

	public void setsuccessCode(String successCode) {
		this.successCode = successCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCreatedDate() {
		return createddate;
	}

	public void setCreatedDate(String createddate) {
		this.createddate = createddate;
	}
}
