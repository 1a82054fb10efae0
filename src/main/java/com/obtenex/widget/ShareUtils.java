/*
 * A static helper with no state: it logs the share, then opens the system chooser for a plain-text
 * link.
 */
package com.obtenex.widget;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {
	/**
	 * Shares the link as plain text through the system chooser, with the title as subject.
	 * postid is null when the app itself is shared.
	 */
	public static void shareMessage(Context ctx, String title, String link, String postid) {
		// Values are logged as given, so a null postid shows as "null".
		LogUtils.i("ShareUtils", "share postid:" + postid + " link:" + link);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, link);
		// The title also heads the chooser.
		ctx.startActivity(Intent.createChooser(intent, title));
	}
}
