/*
 * Turns an items XML document into an InfoData. successCode and iconpath at the root are set on it
 * directly, and each item element becomes an Info filed under its id. The listeners share state
 * through fields: the root start creates RecordPara, an item start creates info, the child text
 * listeners fill info and record the id, and the item end hands both to addRecordsData and clears
 * them. Afterwards parse closes the stream and returns null after a parse error or after
 * stopParse.
 */
package com.obtenex.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.obtenex.data.Info;
import com.obtenex.data.InfoData;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class Info_parser {
	private InfoData RecordPara = null;
	private Info info = null;
	/**
	 * Id text of the item now being parsed, kept until the item closes so it can serve as the
	 * storage key.
	 */
	private String sectionid = null;
	private boolean isStop = false;
	
	public  InfoData parse(InputStream is) {
		 
		
		RootElement root = new RootElement("items");
		
		Element SuccessCodeElement = root.getChild("successCode");	
		Element ItemElement = root.getChild("item");
		Element iconpathElement = root.getChild("iconpath");
		// getChild matches direct children only, so these tags count only inside an item, and
		// iconpath counts only at the root.
		Element ItemidElement = ItemElement.getChild("id");	
		Element ItemnameElement = ItemElement.getChild("name");	
		Element ItemiconElement = ItemElement.getChild("icon");	
		Element ItemitemorderElement = ItemElement.getChild("itemorder");	
		Element ItemexpiredateElement = ItemElement.getChild("expiredate");	
		Element ItemcreateddateElement = ItemElement.getChild("createddate");	
		Element ItempublishdateElement = ItemElement.getChild("publishdate");
		Element Itemuser_paidElement = ItemElement.getChild("user_paid");	



		// parser when open the file
		root.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {	
				if(!isStop)
					RecordPara = new InfoData();

			}
		});
		

		SuccessCodeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				RecordPara.setsuccessCode(body);
			}
		});
		
		// parser when open each item tag
		ItemElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if(!isStop)
					info = new Info();

			}
		});
		
		// parser when when close each item tag
		ItemElement.setEndElementListener(new EndElementListener() {
			// The key is read when the item closes, so id may appear anywhere inside it; for
			// example, <item><name>A</name><id>7</id></item> is stored under "7". Clearing both
			// fields means an item with no id is added with a null key, not with the previous
			// item's id.
			public void end() {
				RecordPara.addRecordsData(sectionid, info);
				sectionid = null;
				info = null;
			}
		});
		
		iconpathElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				RecordPara.seticonpath(body);
			}
		});
		
		
		
		ItemidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				sectionid = body;
				info.setsectionid(body);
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
		
		ItemexpiredateElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setexpiredate(body);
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
		
		Itemuser_paidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setUserPaid(body);
			}
		});
		
		
		
		// start parsing the xml file
		try {
			// Any Throwable from the parser or from a listener is printed, and the result becomes
			// null.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Throwable e) {
			e.printStackTrace();
			RecordPara = null;
		}
		
		
		if(is!= null)
			try {
				is.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		
		
		// A stop request discards the result even when parsing succeeded, and since isStop is
		// never reset, later calls on this instance also return null.
		if(isStop)
			RecordPara = null;
		
		return RecordPara;
	}

	public void stopParse() {
		isStop = true;
		
	}

	public boolean isCancelled() {
		return isStop;
	}

}
