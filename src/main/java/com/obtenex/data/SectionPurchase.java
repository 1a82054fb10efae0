/*
 * Collects purchase items under string keys, together with a success code, in a LinkedHashMap, so
 * iteration follows insertion order. addSectionPurchaseItem creates the map on first use, and a
 * repeated key replaces the earlier item but keeps its position.
 */
package com.obtenex.data;

import java.util.LinkedHashMap;

public class SectionPurchase {
	private
	String successCode = null;

	private
	LinkedHashMap< String, SectionPurchaseItem > SectionITEMS = null;

	public String getsuccessCode() {
		return successCode;
	}

	public void setsuccessCode(String successCode) {
		this.successCode = successCode;
	}
	
	public LinkedHashMap< String, SectionPurchaseItem > getSectionPurchaseItem() {
		return SectionITEMS;
	}

	public void setSectionPurchaseItem(
			LinkedHashMap< String, SectionPurchaseItem > SectionITEMS) {
		this.SectionITEMS = SectionITEMS;
	}
	
	public void addSectionPurchaseItem( String key, SectionPurchaseItem SectionITEMS) {
		if (this.SectionITEMS == null) this.SectionITEMS = new LinkedHashMap< String, SectionPurchaseItem >();
		this.SectionITEMS.put(key, SectionITEMS);
	}

	public String getString(){
		// Needs the map to be set or at least one item added first. No separator follows the
		// label, so code "1" yields "successCode1{...}".
		return "successCode"+successCode+SectionITEMS.toString();
	}
}
