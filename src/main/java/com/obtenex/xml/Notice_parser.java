/*
 * Reads an items XML document into a NewsData. The root children successCode and next go onto the
 * NewsData itself, while each item element is collected into a NewsItemInfo holding id, title,
 * created and publish dates and str_content text, then added through addNewsData keyed by its id.
 * The listeners coordinate through fields: opening the root allocates newsPara, opening an item
 * allocates info, the id listener saves NewsID, and closing the item files the pair and nulls
 * both. Once Xml.parse finishes, the stream is closed; parse returns null if parsing failed or
 * stopParse was called.
 */
package com.obtenex.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.obtenex.data.NewsData;
import com.obtenex.data.NewsItemInfo;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class Notice_parser {
	private NewsData newsPara = null;
	private NewsItemInfo info = null;
	/**
	 * Holds the current item's id until that item closes. Clearing it afterwards keeps one item's
	 * id from leaking into the next.
	 */
	private String NewsID = null;
	private boolean isStop = false;

	public NewsData parse(InputStream is) {

		RootElement root = new RootElement("items");

		Element SuccessCodeElement = root.getChild("successCode");
		Element ItemElement = root.getChild("item");
		Element nextElement = root.getChild("next");		
		Element ItemidElement = ItemElement.getChild("id");
		Element ItemtitleElement = ItemElement.getChild("title");
		Element ItemcreateddateElement = ItemElement.getChild("createddate");
		Element ItempublishdateElement = ItemElement.getChild("publishdate");
		Element ItemNews_contentElement = ItemElement.getChild("str_content");

		// parser when open the file
		root.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (!isStop)
					newsPara = new NewsData();

			}
		});

		SuccessCodeElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						newsPara.setsuccessCode(body);
					}
				});

		nextElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				newsPara.setnext(body);
			}
		});
		
		
		// parser when open each item tag
		ItemElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (!isStop)
					info = new NewsItemInfo();

			}
		});

		// parser when when close each item tag
		ItemElement.setEndElementListener(new EndElementListener() {
			// Storing happens at the item's close, so the id may come last in the item. For
			// example, <item><title>T</title><id>3</id></item> is filed under "3".
			public void end() {
				newsPara.addNewsData(NewsID, info);
				NewsID = null;
				info = null;
			}
		});

		ItemidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				NewsID = body;
				info.setNewsid(body);
			}
		});

		ItemtitleElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				info.setTitle(body);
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

		ItemNews_contentElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						info.setContent(body);
					}
				});

		// start parsing the xml file
		try {
			// A failure anywhere in parsing, including inside a listener, is printed and nulls the
			// result.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Throwable e) {
			e.printStackTrace();
			newsPara = null;
		}

		if (is != null)
			try {
				is.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		// A stop request makes parse return null even when parsing completed, and isStop stays set
		// for later calls on this object.
		if (isStop)
			newsPara = null;

		return newsPara;
	}

	public void stopParse() {
		isStop = true;

	}

	public boolean isCancelled() {
		return isStop;
	}

}
