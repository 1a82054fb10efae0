/*
 * Shows the terms and conditions page in a WebView placed inside the section layout. Each resume
 * shows a progress bar, registers a receiver for the TNC-success broadcast and asks the shared
 * data manager to fetch the terms. When the broadcast arrives, the receiver hides the progress
 * bar, then either loads the fetched HTML or shows a network alert. The receiver is registered in
 * onResume and unregistered in onPause, so these two calls must stay paired.
 */
package com.obtenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;

import com.obtenex.data.ObteNexCategory;
import com.obtenex.data.Intents;
import com.obtenex.widget.AlertUtils;

public class TNCActivity extends ObteNexActivity{
	private WebView TNC = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildLayout(ObteNexCategory.TNC);

		TNC = new WebView(this);

		llSection.addView(TNC);
	}

	@Override
	protected void onResume() {
		super.onResume();

		showProgressBar(true);

		IntentFilter intent_filter = new IntentFilter();

		intent_filter.addAction(Intents.INTERNAL_ACTION_GET_TNC_DATA_SUCCESS);
		// Registered before the fetch starts, so a reply broadcast sent soon after the request is
		// not missed.
		registerReceiver(TNCDataBroadcastReceiver, intent_filter);
		da.getTNCAsync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(TNCDataBroadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TNCDataBroadcastReceiver = null;
	}

	private BroadcastReceiver TNCDataBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts that arrive while the activity is finishing are ignored.
			if (!isFinishing() && context != null) {
				String action = intent.getAction();

				if (action.equals(Intents.INTERNAL_ACTION_GET_TNC_DATA_SUCCESS)) {
					showProgressBar(false);

					// The flag is stored under the action name itself, and a missing extra reads
					// as false, which leads to the network alert.
					boolean result = intent
							.getBooleanExtra(
									Intents.INTERNAL_ACTION_GET_TNC_DATA_SUCCESS,
									false);

					if (result) {

						TNC.loadDataWithBaseURL("", da.getTNC(), "text/html",
								"UTF-8", "");
					} else {
						AlertUtils.showAlert(TNCActivity.this, "network problem!");
					}
				}
			}
		}

	};

}
