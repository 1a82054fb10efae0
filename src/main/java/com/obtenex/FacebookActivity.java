/*
 * Full-screen WebView screen whose only exit with a result is back: onCreate loads the caller's
 * "url" extra, and onBackPressed checks the cookie store before finishing, so the caller learns
 * the session state only then.
 */
package com.obtenex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a link from an article in a WebView that follows further links itself. Back reports in
 * ISLOGINED whether the WebView now holds a Facebook session, so the article can reload.
 */
public class FacebookActivity extends ActionBarActivity {
	private WebView wv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wv = new WebView(this);
		setContentView(wv);
		getSupportActionBar().hide();
		wv.getSettings().setJavaScriptEnabled(true);
		// Without a client, a followed link would be handed to another app rather than loaded
		// here.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(getIntent().getExtras().getString("url"));
	}

	@Override
	public void onBackPressed() {
		String cookie = CookieManager.getInstance().getCookie("https://facebook.com");
		Intent data = new Intent();
		// getCookie gives null when nothing is stored, which reads as signed out.
		data.putExtra("ISLOGINED", cookie != null && cookie.contains("c_user="));
		setResult(RESULT_OK, data);
		finish();
	}
}
