/*
 * Builds a NewsData from an items XML document. successCode and next at the root are set on it,
 * and each item becomes a NewsItemInfo holding id, title, the two dates and str_content, passed to
 * addNewsData under its id. Fields carry state between the listeners: the root start creates
 * newsPara, an item start creates info, the id listener records NewsID, and the item end stores
 * both and clears them. After Xml.parse the stream is closed, and a parse error or an earlier
 * stopParse call yields null.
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

public class News_parser {
	private NewsData newsPara = null;
	private NewsItemInfo info = null;
	/**
	 * Id of the item that is now open. It is reset at each item close, so an item without an id
	 * gets a null key rather than the previous id.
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

		SuccessCodeElement
				.setEndTextElementListener(new EndTextElementListener() {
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
			// The id is read at close time, so it may come after the other item fields; for
			// example, an item whose id text is 12 is added under "12".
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

		ItemcreateddateElement
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						info.setCreatedDate(body);
					}
				});

		ItempublishdateElement
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						info.setPublishDate(body);
					}
				});

		ItemNews_contentElement
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						info.setContent(body);
					}
				});

		// start parsing the xml file
		try {
			// A Throwable from the parser or from any listener is printed and the result is set to
			// null.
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

		// Checked after parsing, so a stop request discards even a full result; the flag never
		// resets for this instance.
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
