/*
 * Reads an XML document with root items into a SectionData by registering android.sax listeners
 * for the root's top-level text fields and for each item child, then letting Xml.parse fire them.
 * The root start listener creates the result, each item start creates a SectionItemInfo that the
 * child text listeners fill, and the item end listener files it under its id text before clearing
 * both shared fields. The result is null when parsing throws or when stopParse has set the
 * cancellation flag.
 */
package com.obtenex.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.obtenex.data.SectionData;
import com.obtenex.data.SectionItemInfo;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class Section_Parser {
	
	/**
	 * Result under construction; it is replaced when the root element starts and set to null on
	 * failure or cancellation.
	 */
	private SectionData sectionPara = null;
	/**
	 * Item being filled between its start and end events, reset to null once it has been added.
	 */
	private SectionItemInfo info = null;
	/**
	 * Key for the current item, taken from its id text; an item with no id element is added under
	 * a null key.
	 */
	private String sectionID = null;
	/**
	 * Nothing in this class clears this flag, so once set, every later parse on this instance also
	 * returns null.
	 */
	private boolean isStop = false;
	
	/**
	 * Builds a fresh listener tree for this call, parses the whole stream on the calling thread,
	 * then closes the stream.
	 */
	public SectionData parse(InputStream is) {
		
        // Only elements whose names match directly under items, or directly under an item, reach a
        // listener; all other elements are skipped.
        RootElement root = new RootElement("items");
        Element SuccessCodeElement = root.getChild("successCode");
        Element ItemElement = root.getChild("item");
        Element photopathElement = root.getChild("photopath");
        Element iconpathElement = root.getChild("iconpath");
        Element free_sectionElement = root.getChild("free_section");
        Element pay_sectionElement = root.getChild("pay_section");
        
        Element ItemidElement = ItemElement.getChild("id");
        Element ItempostidElement = ItemElement.getChild("post_id");
        Element ItemnameElement = ItemElement.getChild("str_name");
        Element ItemiconElement = ItemElement.getChild("icon");
        Element ItemitemorderElement = ItemElement.getChild("itemorder");
        Element ItempaysectionElement = ItemElement.getChild("paysection");
        Element ItemautopushElement = ItemElement.getChild("autopush");
        
        Element ItemcreateddateElement = ItemElement.getChild("createddate");
        Element ItempublishdateElement = ItemElement.getChild("publishdate");
        
        Element ItemtitleElement = ItemElement.getChild("str_post_title");
        Element ItemphotoElement = ItemElement.getChild("post_photo");
        Element ItemPostcreateddateElement = ItemElement.getChild("post_createddate");
        Element Itemuser_paidElement = ItemElement.getChild("user_paid");
        
        root.setStartElementListener(new StartElementListener(){
			public void start(Attributes attributes) {
				// A new result object is created for each document unless parsing was stopped
				if (isStop == false)
					sectionPara = new SectionData();
            }
        });
        
        SuccessCodeElement.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		sectionPara.setsuccessCode(body);
        	}
        });
        photopathElement.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		sectionPara.setphotopath(body);
        	}
        });
        iconpathElement.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		sectionPara.seticonpath(body);
        	}
        });
        free_sectionElement.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		sectionPara.setFree_section(body);
        	}
        });
        pay_sectionElement.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		sectionPara.setPay_section(body);
        	}
        });
        ItemElement.setStartElementListener(new StartElementListener() {
        	public void start(Attributes attributes) {
        		if (isStop == false)
        			info = new SectionItemInfo();
        	}
       });
       
        // Fires after every child text listener of the item, so the key and fields are already
        // set; for example, an item whose id is 12 is added under key "12".
        ItemElement.setEndElementListener(new EndElementListener() {
			public void end() {
				sectionPara.addSectionData(sectionID, info);
				sectionID = null;
				info = null;
			}
       });
        ItemidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				sectionID = body;
				info.setSectionid(body);
			}
        });
        
        ItempostidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setPostid(body);
			}
        });
        
        ItemnameElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setSectionName(body);
			}
        });
        
        ItemiconElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setSectionIcon(body);
			}
        });
        ItemitemorderElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setSectionOrder(body);
			}
        });
        
        ItempaysectionElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setIsPaySection(body);
			}
        });
        ItemautopushElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setWillAutopush(body);
			}
        });
        ItemtitleElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setPostTitle(body);
			}
        });
        ItemphotoElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setPostPhoto(body);
			}
        });
        ItemcreateddateElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setCreatedDate(body);
			}
        });
        ItempublishdateElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setPublishDate(body);
			}
        });
        ItemPostcreateddateElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setPostCreatedDate(body);
			}
        });
        // A null body is stored as an empty string, so the user_paid value given to info is never
        // null.
        Itemuser_paidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (body != null)
					info.setUserPaid(body);
				else
					info.setUserPaid("");
			}
        });
        try {
			// Decodes the stream as UTF-8; any error, including one thrown from a listener, is
			// caught here and discards the partial result.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Throwable e) {
			e.printStackTrace();
			sectionPara = null;
		} 
        // The stream is closed even after a failed parse, so callers cannot read from it again.
        if (is != null) {
	 		 try {
				 is.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
        } 
        
        // Stopping does not end Xml.parse early; the flag is read only here and in the start
        // listeners, and here it makes this call return null.
        if (isStop)
        	sectionPara = null;
        return sectionPara;
        
	}
	
	/**
	 * Requests cancellation for the current parse and all later parses on this instance.
	 */
	public void stopParse() {
		isStop = true;
	}
	
	/**
	 * Reports whether stopParse has been called on this instance.
	 */
	public boolean isCancelled() {
		return isStop;
	}
}
