/*
 * Displays one article in a WebView, built from intent extras, and hands every navigation the page
 * starts to a separate activity, whose result can cause a reload. onCreate reads the extras, wires
 * the back and share buttons, loads the page and logs a Flurry view event. loadWebPage loads the
 * domain-joined URL only when isOnDomain accepts it, then installs the WebView clients. While the
 * page shows a custom view, MyChromeClient swaps the activity content for a black full-screen
 * container, and it swaps the article layout back afterwards. The back button and the back key
 * both replace this screen with MainActivity.
 */
package com.obtenex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obtenex.mgr.DataManager;
import com.obtenex.widget.LogUtils;
import com.obtenex.widget.ShareUtils;
import com.alvatia.winmoney.R;

import java.util.HashMap;
import java.util.Map;

public class SingleNewsActivity extends ActionBarActivity {
	private Context ctx;
	private ImageView btnBack;
	private WebView wv;
	private String url;
	private String postid;
	private String sharelink;
	private String ShareTitle = "";
	private String title;
	private String titleLog;
	private String sectionid;
	private View progressBar;
	private FrameLayout mCustomViewContainer;
	/**
	 * Given in onShowCustomView; it must be told once the custom view is removed, which
	 * onHideCustomView does.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private LinearLayout mContentView;
	/**
	 * Non-null exactly while a custom view is on screen; both custom-view hooks test it to decide
	 * whether to act.
	 */
	private View mCustomView;
	private MyChromeClient mWebChromeClient = null;
	/**
	 * Set only in onActivityResult; once true, it stays true until a later result sets it false,
	 * so every resume after that reloads the page.
	 */
	private boolean isLogined = false;
	/**
	 * Request code for startActivityForResult; onActivityResult does not compare against it.
	 */
	private final static int EDIT = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singlenews);
		getSupportActionBar().hide();
		progressBar = findViewById(R.id.commonProgressBar);
		mContentView = (LinearLayout) findViewById(R.id.llDetail);
		
		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToMainPage();
			}
		});
		
		ctx = this;
		postid = getIntent().getExtras().getString("postid");
		url = getIntent().getExtras().getString("url");
		sharelink = getIntent().getExtras().getString("sharelink");
		sectionid = getIntent().getExtras().getString("sectionid");
		titleLog = getIntent().getExtras().getString("title");
		// The header text comes from the "section" extra, while titleLog holds the "title" extra;
		// both go into the Flurry event parameters as Section and Post.
		title = getIntent().getExtras().getString("section");
		LogUtils.i("", "SingleNewsActivity postid:" + postid);
		LogUtils.i("", "SingleNewsActivity url:" + url);
		LogUtils.i("", "SingleNewsActivity sharelink:" + sharelink);
		LogUtils.i("", "SingleNewsActivity sectionid:" + sectionid);
		LogUtils.i("", "SingleNewsActivity title:" + titleLog);
		LogUtils.i("", "SingleNewsActivity section:" + title);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.shareMessage(ctx, ShareTitle, sharelink, postid);
				LogUtils.i("", "Flurry Post_Shared Post:" + titleLog + " Section:" + title);
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Post", titleLog);
				articleParams.put("Section", title);
				FlurryAgent.logEvent("Post_Shared", articleParams);
			}
		});
		
		loadWebPage();
		
		LogUtils.i("", "Flurry Post_Viewed Post:" + titleLog + " Section:" + title);
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Post", titleLog);
		articleParams.put("Section", title);
		FlurryAgent.logEvent("Post_Viewed", articleParams);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.i("", "onResume. Is Facebook logined? " + isLogined);
		// When returning from the started activity, onActivityResult runs before onResume, so the
		// flag it sets is already visible here.
		if (isLogined) {
			loadWebPage();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.i("", "onPause. Webview byebye");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i("", "onDestroy");
	}
	
	private void loadWebPage() {
		wv = (WebView)findViewById(R.id.wv);
		// The two strings are joined by plain concatenation, so any separator between domain and
		// path has to come from one of them.
		String pageUrl = DataManager.domain + url;
		// If the check fails nothing is loaded, but the clients and the JavaScript setting below
		// are still applied.
		if (isOnDomain(pageUrl)) {
			wv.loadUrl(pageUrl);
		}
		// Each call installs new clients, replacing those from earlier loads; mWebChromeClient
		// keeps the newest chrome client.
		wv.setWebChromeClient( mWebChromeClient = new MyChromeClient() );
		wv.setWebViewClient(new MyWebClient());
		wv.getSettings().setJavaScriptEnabled(true);
	}
	
	/**
	 * True only when scheme and host match case-insensitively, the ports are equal and the page
	 * has no user info. Uri.getPort gives -1 when no port is written, so a domain and page with no
	 * ports pass, while an explicit port on only one side fails. A url beginning with "@" turns
	 * the domain's host into user info and takes the host from what follows, so that case fails.
	 */
	private boolean isOnDomain(String pageUrl) {
		Uri base = Uri.parse(DataManager.domain);
		Uri page = Uri.parse(pageUrl);
		String baseHost = base.getHost();
		String baseScheme = base.getScheme();
		return baseHost != null && baseHost.equalsIgnoreCase(page.getHost())
				&& baseScheme != null && baseScheme.equalsIgnoreCase(page.getScheme())
				&& base.getPort() == page.getPort()
				&& page.getUserInfo() == null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that carries data updates the flag, whatever its request code; a missing
		// extra reads as false.
		if (data != null) {
			isLogined = data.getExtras().getBoolean("ISLOGINED",false);
			LogUtils.i("", "Wellcome back. Is Facebook logined? " + isLogined);
		}
	}
	
	private class MyChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

		/**
		 * One params object, shared by the container and the custom view, so both fill their
		 * parent.
		 */
		FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
		);

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			// A second custom view offered while one is showing is refused at once through its own
			// callback, leaving the first in place.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
			}
			else {
				mContentView.setVisibility(View.GONE);

				mCustomViewContainer = new FrameLayout(SingleNewsActivity.this);
				mCustomViewContainer.setLayoutParams(LayoutParameters);
				mCustomViewContainer.setBackgroundResource(android.R.color.black);
				view.setLayoutParams(LayoutParameters);
				mCustomViewContainer.addView(view);
				mCustomView = view;
				mCustomViewCallback = callback;

				mCustomViewContainer.setVisibility(View.VISIBLE);
				// Replaces the whole activity content, so the detail layout stays off screen until
				// onHideCustomView or a MediaPlayer handler sets it back.
				setContentView(mCustomViewContainer);
			}
		}

		@Override
		public void onHideCustomView() {


			if (mCustomView == null) {
				return;
			}
			else {
				mCustomView.setVisibility(View.GONE);
				mCustomViewContainer.removeView(mCustomView);
				mCustomView = null;
				mCustomViewContainer.setVisibility(View.GONE);
				// The callback is told only after the view has been detached from the container.
				mCustomViewCallback.onCustomViewHidden();

				mContentView.setVisibility(View.VISIBLE);
				setContentView(mContentView);
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {

			// After stopping the player, this runs the same teardown as onHideCustomView, which
			// returns early if the view is already gone; the content is set again either way.
			mp.stop();
			mCustomViewContainer.setVisibility( View.GONE );
			onHideCustomView();
			setContentView(mContentView);

		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			setContentView(mContentView);
			// Returning true marks the error as handled, so MediaPlayer does not go on to call
			// onCompletion.
			return true;
		}

	}
	
	private class MyWebClient extends WebViewClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The progress bar covers each load, from onPageStarted until this call.
			showProgressBar(false);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgressBar(true);
		}

		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false lets MediaPlayer go on to call onCompletion, which does nothing in
			// this class.
			return false;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {

		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,final String url) {
			LogUtils.i("", "Login success!!! " + url);
			Intent intent = new Intent(SingleNewsActivity.this, FacebookActivity.class);
			intent.putExtra("url", url);
			startActivityForResult(intent, EDIT);
			return true;
		}
	}
	public void showProgressBar(boolean show) {
		// Null when the layout has no commonProgressBar view.
		if (progressBar != null)
			progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Finishing after the start keeps this article off the back stack, so leaving always lands on
	 * a new MainActivity.
	 */
	private void goToMainPage() {
		Intent intent = new Intent(SingleNewsActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default pop, so back never returns to the screen below.
		goToMainPage();
	}
}
