/*
 * Wraps FlurryAgent in a process-wide singleton that keeps the application context and an API key
 * read from string resources when the instance is first created. startSession and endSession
 * bracket use, and startSessionAndRecordEvent opens a session before it logs the event.
 */
package com.obtenex.mgr;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.alvatia.winmoney.R;

public class FlurryManager {
	public final static String EVENT_VIEW_MAIN = "View Main";


	private static FlurryManager instance;
	private String id;
	private Context context;

	private FlurryManager(Context context){
		this.context = context.getApplicationContext();
		id = context.getString(R.string.flurry_api_key);
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; contexts passed in
	 * later calls are ignored.
	 */
	public static synchronized final FlurryManager getInstance(Context context){
		if(instance==null){
			instance = new FlurryManager(context);
		}
		return instance;
	}

	public void startSession(){
		FlurryAgent.onStartSession(context, id);
	}

	public void startSessionAndRecordEvent(String eventId){
		startSession();
		recordEvent(eventId);
	}

	public void endSession(){
		FlurryAgent.onEndSession(context);
	}

	public void recordEvent(String eventId){
		FlurryAgent.onEvent(eventId);
	}
}
