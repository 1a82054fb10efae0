/*
 * Parses a login response rooted at items into a Login_XML. It reads successCode, message and
 * userid at the root, plus id, email and createddate inside item. Every listener writes straight
 * into the single object created when the root opens; there is no per-item object, so with several
 * items the values of the last one remain. parse then closes the stream and returns null after a
 * parse error or after stopParse.
 */
package com.obtenex.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class Login_Parser {
	private Login_XML login = null;
	private boolean isStop = false;
	
	public  Login_XML parse(InputStream is) {
		 
		
		RootElement root = new RootElement("items");
		
		Element ItemElement = root.getChild("item");
		Element SuccessCodeElement = root.getChild("successCode");	
		Element MessageElement = root.getChild("message");	
		Element UseridElement = root.getChild("userid");	
		Element ItemidElement = ItemElement.getChild("id");
		Element ItemEmailElement = ItemElement.getChild("email");
		Element ItemStatusElement = ItemElement.getChild("status");
		Element ItemCreateddateElement = ItemElement.getChild("createddate");
		

		// parser when open the file
		root.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {	
				if(!isStop)
					login = new Login_XML();

			}
		});
		

		SuccessCodeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				login.setsuccessCode(body);
			}
		});
		
		MessageElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				login.setMessage(body);
			}
		});
		
		// Both this root userid and the item id below feed setUserid, so whichever closes later in
		// the document wins. For example, <userid>5</userid> followed by <item><id>9</id></item>
		// leaves 9.
		UseridElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				login.setUserid(body);
			}
		});
		
		ItemidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				login.setUserid(body);
			}
		});
		
		ItemEmailElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				login.setEmail(body);
			}
		});
		
		ItemStatusElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// status is ignored
			}
		});
		
		ItemCreateddateElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				login.setCreatedDate(body);
			}
		});
		
		// start parsing the xml file
		try {
			// A Throwable raised by the parser or by any listener is printed, and the method then
			// returns null.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Throwable e) {
			e.printStackTrace();
			login = null;
		}
		
		
		if(is!= null)
			try {
				is.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		
		
		// A stop request voids even a completed result, and isStop is never reset on this
		// instance.
		if(isStop)
			login = null;
		
		return login;
	}

	public void stopParse() {
		isStop = true;
		
	}

	public boolean isCancelled() {
		return isStop;
	}

}
