/*
 * Parses an items XML document into a PostData with Android SAX listeners. successCode, photopath,
 * sharedomain, next and total at the root are stored on PostData as text. Each item becomes a
 * PostItemInfo holding id, sectionid, itemorder, title, photo, dates, content HTML and share URL,
 * and is added by addPostData under its id. The listeners share the fields: the root start
 * allocates postPara, an item start allocates info, the id listener sets postID, and the item end
 * stores both and clears them. The stream is closed after Xml.parse, and a parse error or
 * stopParse makes the result null.
 */
package com.obtenex.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.obtenex.data.PostData;
import com.obtenex.data.PostItemInfo;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class Post_Parser {
	private PostData postPara = null;
	private PostItemInfo info = null;
	/**
	 * Id of the open item, used as the storage key when that item closes; cleared after each item.
	 */
	private String postID = null;	
	private boolean isStop = false;
		
	public  PostData parse(InputStream is) {
		  
		RootElement root = new RootElement("items");
		
		Element SuccessCodeElement = root.getChild("successCode");	
		Element ItemElement = root.getChild("item");	
		// These four root children are kept as raw strings on postPara; total, for example, is not
		// turned into a number here.
		Element photopathElement = root.getChild("photopath");	
		Element sharedomainElement = root.getChild("sharedomain");	
		Element nextElement = root.getChild("next");	
		Element totalElement = root.getChild("total");	
		// getChild matches direct children of item only, so a tag with the same name elsewhere in
		// the document is not picked up.
		Element ItemidElement = ItemElement.getChild("id");	
		Element ItemsectionidElement = ItemElement.getChild("sectionid");
		Element ItemitemorderElement = ItemElement.getChild("itemorder");
		// The title is read from str_title and the share value from share_content_url, which feeds
		// setShareContentHtml; items using other tag names leave those fields unset.
		Element ItemtitleElement = ItemElement.getChild("str_title");
		Element ItemphotoElement = ItemElement.getChild("photo");
		Element ItemcreateddateElement = ItemElement.getChild("createddate");
		Element ItempublishdateElement = ItemElement.getChild("publishdate");
		Element Itempost_content_htmlElement = ItemElement.getChild("post_content_html");	
		Element Itemshare_content_htmlElement = ItemElement.getChild("share_content_url");	


		// parser when open the file
		root.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {		
				if(!isStop)
					postPara = new PostData();
			}
		});
		

		SuccessCodeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				postPara.setsuccessCode(body);
			}
		});
		
		photopathElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				
				postPara.setphotopath(body);
			}
		});
		
		sharedomainElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				
				postPara.setsharedomain(body);
			}
		});
		
		nextElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				
				postPara.setnext(body);
			}
		});
		
		totalElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				postPara.setTotal(body);
			}
		});
		
		
		// parser when open each item tag
		ItemElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if(!isStop)
					info = new PostItemInfo();

			}
		});
		
		// parser when when close each item tag
		ItemElement.setEndElementListener(new EndElementListener() {
			// The key is taken at close time, so id may appear anywhere within the item. For
			// example, <item><str_title>X</str_title><id>42</id></item> is stored under "42". An
			// item without an id is added with a null key, because postID was cleared after the
			// previous item.
			public void end() {
				postPara.addPostData(postID, info);
				
				postID = null;
				info = null;
			}
		});
		
		ItemidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				postID = body;
				info.setPostid(body);
			}
		});
		
		ItemsectionidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setSectionID(body);
			}
		});
		
		ItemitemorderElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setSectionOrder(body);
			}
		});
		
		ItemtitleElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setTitle(body);
			}
		});
		
		ItemphotoElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setPhoto(body);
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
		
		Itempost_content_htmlElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setPostContentHtml(body);
			}
		});
		
		Itemshare_content_htmlElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setShareContentHtml(body);
			}
		});
		
		
		
		// start parsing the xml file
		try {
			// Any Throwable from the parser or from a listener is printed, and the method then
			// returns null.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Throwable e) {
			e.printStackTrace();
			postPara = null;
		}
		
		
		if(is!= null)
			try {
				is.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		
		
		// Checked after parsing finishes, so a stop request discards even a complete result;
		// isStop is never reset, so this instance returns null from then on.
		if(isStop)
			postPara = null;
		
		return postPara;
		
			
	}

	public void stopParse() {
		isStop = true;
		
	}

	public boolean isCancelled() {
		return isStop;
	}

}
