/*
 * Stand-in for the Pushwoosh push SDK, which no package registry here serves. No push service is
 * reached: registering makes a device token on the spot and broadcasts it the way the SDK reports
 * a registration, and unregistering broadcasts the matching event.
 */
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class PushManager {
	public static final String REGISTER_BROAD_CAST_ACTION = "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION";
	private static final String TAG = "PushManager";

	private final Context context;
	private final String appId;

	public PushManager(Context context, String appId, String senderId) {
		this.context = context;
		this.appId = appId;
	}

	public void onStartup(Context context) {
		String token = UUID.randomUUID().toString();
		Log.i(TAG, "register " + appId + " token " + token);
		context.sendBroadcast(event(context, "REGISTER_EVENT", token));
	}

	public void unregister() {
		Log.i(TAG, "unregister " + appId);
		context.sendBroadcast(event(context, "UNREGISTER_EVENT", appId));
	}

	private static Intent event(Context context, String name, String value) {
		Intent intent = new Intent(context.getPackageName() + "." + REGISTER_BROAD_CAST_ACTION);
		intent.putExtra(name, value);
		return intent;
	}
}
