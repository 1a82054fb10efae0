/*
 * Tracks connectivity broadcasts: each intent received sets a static network-down flag from its
 * no-connectivity extra and rebroadcasts connected or not connected. ConnectionManager reads the
 * flag before each request.
 */
package com.obtenex.mgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.obtenex.data.Intents;

public class NetworkReceiver extends BroadcastReceiver {
	public static final String TAG = "NetworkReceiver";

	/**
	 * Starts false, so requests are tried until a broadcast says otherwise; a missing extra also
	 * counts as connected.
	 */
	private static boolean isNetworkDown;

	public static synchronized boolean isNetworkDown(){
		return isNetworkDown;
	}

	private static synchronized void setNetworkDown(boolean networkDown) {
		NetworkReceiver.isNetworkDown = networkDown;
	}		

	@Override
	public void onReceive(Context context, Intent intent) {

		setNetworkDown(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));	

		if (isNetworkDown) {
			Intents.SendNetworkConnected(context, false);
		} else {
			Intents.SendNetworkConnected(context, true);			
		}

	}
}
