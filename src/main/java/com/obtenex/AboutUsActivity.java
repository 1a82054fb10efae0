/*
 * Shows the about-us page. onCreate builds the layout and adds a WebView. Each onResume registers
 * a receiver and starts an async fetch. The receiver then loads the returned HTML or shows an
 * alert.
 */
package com.obtenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;

import com.obtenex.data.ObteNexCategory;
import com.obtenex.widget.AlertUtils;

public class AboutUsActivity extends ObteNexActivity {

	private WebView ABOUTUS = null ;
	private BroadcastReceiver ABOUTUSDataBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the activity is finishing are ignored.
			if (!isFinishing() && (context != null)) {
				if (intent.getAction().equals("com.obtenex.get.aboutus.data.success")) {
					showProgressBar(false) ;
					// The success flag uses the same key as the action, and a missing extra counts
					// as failure.
					boolean result = intent.getBooleanExtra(
							"com.obtenex.get.aboutus.data.success", 
							false) ;
					if (result)	{
						AboutUsActivity.this.ABOUTUS.loadDataWithBaseURL("", da.getaboutus(), "text/html", "UTF-8", "");
					} else {
						AlertUtils.showAlert(AboutUsActivity.this, "network problem!");
					}
				}
			}
		} // onReceive
	} ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buildLayout(ObteNexCategory.ABOUTUS) ;

		ABOUTUS = new WebView(this);
		llSection.addView(ABOUTUS);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		showProgressBar(true) ;
		
		ABOUTUS.getSettings().setDefaultTextEncodingName("UTF-8");

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtenex.get.aboutus.data.success");
		// Registering here and unregistering in onPause keeps each registration paired with
		// exactly one unregister across resume cycles.
		registerReceiver(ABOUTUSDataBroadcastReceiver, filter);

		da.getAboutUsAsync() ;
	}
    @Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(ABOUTUSDataBroadcastReceiver);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ABOUTUSDataBroadcastReceiver = null ;
	}
}
