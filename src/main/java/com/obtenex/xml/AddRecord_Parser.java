/*
 * Parses an XML document whose root is items into a Login_XML that holds only successCode and
 * message, using Android SAX element listeners. parse registers the listeners, runs Xml.parse over
 * the stream as UTF-8, and then closes the stream. It returns null if parsing throws or if
 * stopParse was called.
 */
package com.obtenex.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class AddRecord_Parser {
	private Login_XML login = null;
	private boolean isStop = false;
	
	public  Login_XML parse(InputStream is) {
		 
		
		RootElement root = new RootElement("items");
		
		Element SuccessCodeElement = root.getChild("successCode");	
		Element MessageElement = root.getChild("message");	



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
		
		
		
		// start parsing the xml file
		try {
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
		
		
		// The flag is checked after parsing, so a stop request discards even a finished result;
		// nothing clears it, so this instance keeps returning null.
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
