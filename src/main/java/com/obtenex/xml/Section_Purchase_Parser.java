/*
 * Reads an XML document with root items into a SectionPurchase, filling one SectionPurchaseItem
 * per item element from its child text fields via android.sax listeners driven by Xml.parse. The
 * root start listener creates the result, each item start creates an item, and the item end
 * listener adds it under its id text, then clears the item and key. The result is null when
 * parsing throws or when stopParse has set the cancellation flag.
 */
package com.obtenex.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.obtenex.data.SectionPurchase;
import com.obtenex.data.SectionPurchaseItem;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class Section_Purchase_Parser {
	
	/**
	 * Result under construction; it is replaced when the root element starts and set to null on
	 * failure or cancellation.
	 */
	private SectionPurchase sectionPurchasePara = null;
	/**
	 * Item being filled between its start and end events, reset to null after it has been added.
	 */
	private SectionPurchaseItem sectionPurchaseItem = null;
	/**
	 * Key for the current item, copied from its id text; if an item has no id element, it is added
	 * under a null key.
	 */
	private String packageID = null;
	/**
	 * Never cleared in this class, so after stopParse every later parse on this instance returns
	 * null.
	 */
	private boolean isStop = false;
	
	/**
	 * Builds a fresh listener tree for this call, parses the whole stream on the calling thread,
	 * and closes the stream afterwards.
	 */
	public SectionPurchase parse(InputStream is) {
		
        RootElement root = new RootElement("items");
        Element SuccessCodeElement = root.getChild("successCode");
        Element ItemElement = root.getChild("item");
        
        Element ItemidElement = ItemElement.getChild("id");
        Element ItemsectionidElement = ItemElement.getChild("sectionid");
        Element ItemgooglecheckoutproductidElement = ItemElement.getChild("googlecheckoutproductid");
        Element ItempaypalproductidElement = ItemElement.getChild("paypalproductid");
        Element ItemCheckoutpriceElement = ItemElement.getChild("googlecheckout_price");
        Element ItemPaypalpriceElement = ItemElement.getChild("paypal_price");
        Element ItemperiodElement = ItemElement.getChild("period");
        Element ItemcreateddateElement = ItemElement.getChild("createddate");
        Element ItempublishdateElement = ItemElement.getChild("publishdate");
        
        root.setStartElementListener(new StartElementListener(){
			public void start(Attributes attributes) {
				// A new result object is created for each document unless parsing was stopped
				if (isStop == false)
					sectionPurchasePara = new SectionPurchase();
            }
        });
        SuccessCodeElement.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		sectionPurchasePara.setsuccessCode(body);
        	}
        });
        ItemElement.setStartElementListener(new StartElementListener() {
        	public void start(Attributes attributes) {
        		if (isStop == false)
        			sectionPurchaseItem = new SectionPurchaseItem();
        	}
       });
       
        // Fires after all of the item's child text listeners, so an item whose id is 5 is added
        // under key "5" with its fields already set.
        ItemElement.setEndElementListener(new EndElementListener() {
			public void end() {
				sectionPurchasePara.addSectionPurchaseItem(packageID, sectionPurchaseItem);
				packageID = null;
				sectionPurchaseItem = null;
			}
       });
        ItemidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				packageID = body;
				sectionPurchaseItem.setId(body);
			}
        });
        
        ItemsectionidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				sectionPurchaseItem.setSectionid(body);
			}
        });
        
        ItemgooglecheckoutproductidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				sectionPurchaseItem.setGooglecheckoutproductid(body);
			}
        });
        ItempaypalproductidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				sectionPurchaseItem.setPaypalproductid(body);
			}
        });
        ItemCheckoutpriceElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				sectionPurchaseItem.setCheckoutPrice(body);
			}
        });
        ItemPaypalpriceElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				sectionPurchaseItem.setPaypalPrice(body);
			}
        });
        ItemperiodElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				sectionPurchaseItem.setPeriod(body);
			}
        });
        ItemcreateddateElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				sectionPurchaseItem.setCreatedDate(body);
			}
        });
        ItempublishdateElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				sectionPurchaseItem.setPublishDate(body);
			}
        });
        
        try {
			// Decodes the stream as UTF-8; any error, including one thrown from a listener, is
			// caught here and discards the partial result.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Throwable e) {
			e.printStackTrace();
			sectionPurchasePara = null;
		} 
        // The stream is closed whether or not parsing succeeded.
        if (is != null) {
	 		 try {
				 is.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
        } 
        
        // Cancellation does not cut Xml.parse short; checked here after parsing, it only turns the
        // result into null.
        if (isStop)
           	sectionPurchasePara= null;
        return sectionPurchasePara;

	}
	
	/**
	 * Requests cancellation for the current parse and all later parses on this instance.
	 */
	public void stopParse() {
		isStop = true;
	}
	
	public boolean isCancelled() {
		return isStop;
	}
}
