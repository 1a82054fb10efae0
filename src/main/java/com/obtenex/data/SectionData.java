/*
 * Holds a parsed section response: a success code, the photo and icon base paths, the free and
 * paid section fields, and section items keyed by string in insertion order. All values stay as
 * the strings that were set.
 */
package com.obtenex.data;

import java.util.LinkedHashMap;

public class SectionData {
	private LinkedHashMap<String, SectionItemInfo> SectionITEMS = null;
	private String successCode = null;
	private String photopath = null;
	private String iconpath = null;
	private String free_section = null;
	private String pay_section = null;

	public String getsuccessCode() {
		return successCode;
	}

	public void setsuccessCode(String s) {
		successCode = s;
	}

	public String getFree_section() {
		return free_section;
	}

	public void setFree_section(String s) {
		free_section = s;
	}

	public String getPay_section() {
		return pay_section;
	}

	public void setPay_section(String s) {
		pay_section = s;
	}

	public String getphotopath() {
		return photopath;
	}

	public void setphotopath(String s) {
		photopath = s;
	}

	public String geticonpath() {
		return iconpath;
	}

	public void seticonpath(String s) {
		iconpath = s;
	}

	public LinkedHashMap<String, SectionItemInfo> getSectionData() {
		return SectionITEMS;
	}

	public void setSectionData(LinkedHashMap<String, SectionItemInfo> m) {
		SectionITEMS = m;
	}

	public void addSectionData(String key, SectionItemInfo data) {
		// The map is created lazily, so getSectionData returns null until the first add or set. A
		// repeated key keeps its first position but takes the new item.
		if (this.SectionITEMS == null) {
			this.SectionITEMS = new LinkedHashMap<String, SectionItemInfo>();
		}
		this.SectionITEMS.put(key, data);
	}

	public String getString() {
		// The items map must exist, through an add or a set, before this is called, because
		// toString is called on it directly.
		return "successCode" + successCode + SectionITEMS.toString();
	}
}
