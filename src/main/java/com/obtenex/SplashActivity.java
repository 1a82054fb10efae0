/*
 * Shows a splash screen, sets up the image loader, clears the app badge and checks connectivity,
 * then moves to LoginActivity. It leaves only when both the 2-second timer and a download chain
 * have completed. DataManager broadcasts drive that chain: a successful terms load starts the news
 * load, and a successful news load either shows unseen news dialogs or marks the download done.
 * Push-library receivers are registered in onCreate and each onResume, and unregistered in
 * onPause. checkMessage records a push payload, so goToNextPage fills the LoginActivity intent
 * from that payload instead of from a deep link.
 */
package com.obtenex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.obtenex.data.NewsItemInfo;
import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.PersistanceMgs;
import com.obtenex.widget.AlertUtils;
import com.obtenex.widget.LogUtils;
import com.alvatia.winmoney.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The splash leaves for LoginActivity only after both the timer has fired (isSlept) and the
 * news step has completed (isDownloaded).
 */
public class SplashActivity extends ActionBarActivity {
	private static final int STOPSPLASH = 0;
	/**
	 * Delay in milliseconds before the STOPSPLASH message arrives.
	 */
	private static final long SPLASHTIME = 2000;
	private boolean isSlept = false;
	/**
	 * Chooses between setPushIntent and setLoginIntent when leaving; set only by checkMessage.
	 */
	private boolean isFromPush = false;
	private boolean isDownloaded = false;
	/**
	 * Raw JSON from the PUSH_RECEIVE_EVENT extra, parsed later by setPushIntent.
	 */
	private String pushMessage;
	private String APP_ID = "YOUR_PUSH_APP_ID";
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";

	@Override
	protected void onResume() {
		super.onResume();
		registerReceivers();
	}
	
	/**
	 * The default constructor binds to the looper of the thread that builds the activity. The
	 * activity is built on the main thread, so this runs there, like the receivers and dialog
	 * clicks, and the two gating flags are touched on one thread only.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case STOPSPLASH:
				isSlept = true;
				goToNextPage();
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		// Ten loader threads with LIFO order, so the newest requests load first. RGB_565 stores 2
		// bytes per pixel instead of 4, and only one size of each image is kept in the memory
		// cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(10).tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(
				new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build()).build();
		ImageLoader.getInstance().init(config);
		
		getSupportActionBar().hide();
		
		resetSamsungCount();

		// Without a network the timer is never posted and no download starts, so the OK button,
		// which finishes the activity, is the only way out.
		if(!isNetworkAvailable()) {
			AlertDialog.Builder db = new AlertDialog.Builder(this);
			db.setTitle(getResources().getString(R.string.alert_network_problem));
			db.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	finish();
	            }
	        });
			db.show();
		} else {
			// Both singletons get their context before loadSettings and before isGetPush is read
			// below.
			DataManager.getInstance().setContext(getApplicationContext());
			PersistanceMgs persistanceManager = PersistanceMgs.getInstance();
			persistanceManager.setContext(getApplicationContext());
			persistanceManager.loadSettings();
			
			registerReceivers();
			PushManager pushManager = new PushManager(this, APP_ID, SENDER_ID);
			if (PersistanceMgs.getInstance().isGetPush()){
				pushManager.onStartup(this);
			}
			
			// Handles a launch that came from a push notification, which sets isFromPush before
			// the timer can fire.
			checkMessage(getIntent());
			
			IntentFilter filter = new IntentFilter();  
			filter.addAction("com.obtenex.get.tnc.data.success");  
			filter.addAction("com.obtenex.get.news.data.success");  
			// The receiver is registered before getTNCAsync, so its result broadcast has a
			// listener when it arrives.
			registerReceiver(TNCDataBroadcastReceiver, filter);  
			DataManager.getInstance().getTNCAsync();
			
			Message msg = new Message();
			msg.what = STOPSPLASH;
			// Whichever of this timer and the news step finishes second does the navigation.
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		}
	}
	
	private void setLoginIntent(Intent i) {
		LogUtils.i("TAG", "setLoginIntent");
		// Reads the activity's own intent, not i; only i receives extras. A link with no host
		// throws inside the try and leaves i unchanged.
		if (getIntent() != null) {
			try {
				Uri uri = getIntent().getData();
				if (uri != null) {
					LogUtils.i("TAG", "URI : " + uri.toString());
					// Pass the article of a winmoney://appshare link on as extras
					String scheme = uri.getScheme();
					if (scheme != null && scheme.equals("winmoney") && uri.getHost().contains("appshare")) {
						String postid = uri.getQueryParameter("postid");
						String url = uri.getQueryParameter("url");
						String sharelink = uri.getQueryParameter("sharelink");
						String sectionid = uri.getQueryParameter("sectionid");
						String titleLog = uri.getQueryParameter("titleLog");
						String section = uri.getQueryParameter("section");
						LogUtils.i("TAG", "setLoginIntent postid : " + postid);
						LogUtils.i("TAG", "setLoginIntent url : " + url);
						LogUtils.i("TAG", "setLoginIntent sharelink : " + sharelink);
						LogUtils.i("TAG", "setLoginIntent sectionid : " + sectionid);
						LogUtils.i("TAG", "setLoginIntent titleLog : " + titleLog);
						LogUtils.i("TAG", "setLoginIntent section : " + section);
						// Extra keys match those SingleNewsActivity reads: the "titleLog" query
						// parameter becomes "title". A missing parameter gives a null extra.
						i.putExtra("isfromintent", true);
						i.putExtra("postid", postid);
						i.putExtra("url", url);
						i.putExtra("sharelink", sharelink);
						i.putExtra("sectionid", sectionid);
						i.putExtra("title", titleLog);
						i.putExtra("section", section);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setPushIntent(Intent i) {
		String postid = "";
		String url = "";
		String sharelink = "";
		String sectionid = "";
		String titleLog = "";
		String section = "";
		
		try {
			// The payload holds a field "u" whose value is itself a JSON string. For example,
			// {"u":"{\"postid\":\"5\"}"} gives postid "5", and every other field "" because
			// optString returns "" for absent keys.
			JSONObject jsonResponse = new JSONObject(pushMessage);
			LogUtils.i("TAG", "setPushIntent jsonResponse : " + jsonResponse.toString());
			String jsonUNode = jsonResponse.optString("u");
			LogUtils.i("", "jsonUNode: " + jsonUNode);
			// If "u" is missing, optString gives "" and parsing it throws, so every field stays
			// "". The extras below are still put, with isfromintent true.
			JSONObject jsonMainNode = new JSONObject(jsonUNode);
			postid = jsonMainNode.optString("postid");
			url = jsonMainNode.optString("url");
			section = jsonMainNode.optString("section");
			sharelink = jsonMainNode.optString("sharelink");
			sectionid = jsonMainNode.optString("sectionid");
			titleLog = jsonMainNode.optString("titleLog");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			LogUtils.i("TAG", "setPushIntent postid : " + postid);
			LogUtils.i("TAG", "setPushIntent url : " + url);
			LogUtils.i("TAG", "setPushIntent sharelink : " + sharelink);
			LogUtils.i("TAG", "setPushIntent sectionid : " + sectionid);
			LogUtils.i("TAG", "setPushIntent titleLog : " + titleLog);
			LogUtils.i("TAG", "setPushIntent section : " + section);
			i.putExtra("isfromintent", true);
			i.putExtra("postid", postid);
			i.putExtra("url", url);
			i.putExtra("sharelink", sharelink);
			i.putExtra("sectionid", sectionid);
			i.putExtra("title", titleLog);
			i.putExtra("section", section);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void resetSamsungCount() {
		try{
			ContentValues cv = new ContentValues();
			cv.put("badgecount",0);
			// Sets badgecount to 0 on the row whose package column equals this app. Any exception,
			// such as when no provider answers the URI, is caught.
			getContentResolver().update(Uri.parse("content://com.sec.badge/apps"), cv, "package=?", new String[]{getPackageName()});
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private void getSamsungBadge () {    
		Uri uri = Uri.parse("content://com.sec.badge/apps");    
		Cursor c = getContentResolver().query(uri, null, null, null, null);    
		if(c != null) {
			try { 
				// moveToFirst only tests for a non-empty cursor; rewinding to -1 lets the first
				// moveToNext visit row 0. Columns 1 to 3 are read by index. The return still runs
				// the finally block, so the cursor is closed.
				if (c.moveToFirst()) {  
					c.moveToPosition(-1);  
					while (c.moveToNext()) {  
						String pkg = c.getString(1);  
						String clazz = c.getString(2);  
						int badgeCount = c.getInt(3);  
						LogUtils.d("BadgeTest", "package: " + pkg + ", class: " + clazz
								+ ", count: " + String.valueOf(badgeCount));  
					} 
					return; 
				}
			} finally {
				c.close();
			}
		}
	} 

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the device has no active network, which counts as unavailable.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	private void goToNextPage() {
		// Called from the timer, a dialog's OK and the no-news path; until both flags are true the
		// call does nothing.
		if (isSlept && isDownloaded) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			if (isFromPush) {
				setPushIntent(intent);
			} else {
				setLoginIntent(intent);
			}
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash closed before its timer opens nothing after it.
		splashHandler.removeMessages(STOPSPLASH);
        // In the no-network path this receiver was never registered, so unregisterReceiver throws
        // and the exception is caught. Nulling the field stops a second attempt.
        if( TNCDataBroadcastReceiver != null )
        	try {
        		unregisterReceiver(TNCDataBroadcastReceiver);
        		TNCDataBroadcastReceiver = null;
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
	}

	private BroadcastReceiver TNCDataBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// Broadcasts arriving after finish has been called are ignored.
				if (isFinishing() || context == null)
					return;

				String action = intent.getAction();

				if (action.equals("com.obtenex.get.tnc.data.success")) {
					// Each result is a boolean extra named like its action, defaulting to false.
					// On a failed result isDownloaded stays false, so the splash shows the alert
					// and does not move on.
					boolean result = intent.getBooleanExtra(
							"com.obtenex.get.tnc.data.success", false);
					if(result){
						DataManager.getInstance().getNewsAsync("1", "1");
					} else {
						AlertUtils.showAlert(SplashActivity.this, "network problem!");
					}
				} else if (action.equals("com.obtenex.get.news.data.success")) {
					boolean result = intent.getBooleanExtra(
							"com.obtenex.get.news.data.success", false);
					if (result) {

						// Each news id other than the last shown opens a non-cancelable dialog.
						// Its OK saves that id and tries to move on. With no such id, as when all
						// were shown or there is none, isDownloaded is set and it tries to move on at once.
						boolean isShowingNews = false;
						for (final String newsid : DataManager.getInstance().newsData().getNewsData().keySet()) {
							// Only one shown id is stored. With ids 3 and 4 and saved id 3, only 4
							// gets a dialog; pressing OK saves 4, so on the next launch 3 is shown
							// again. Several unseen ids stack several dialogs, and the first OK
							// already sets isDownloaded.
							if (!newsid.equals(PersistanceMgs.getInstance().getShowedNewsID())) {
								isShowingNews = true;
								final NewsItemInfo info = DataManager.getInstance().newsData().getNewsData().get(newsid);
								AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this)
										.setMessage(info.getContent())
										.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												isDownloaded = true;
												PersistanceMgs.getInstance().saveShowedNewsID(newsid);
												goToNextPage();
											}
										});
								builder.setCancelable(false);
								builder.show();
							}
						}
						if (!isShowingNews) {
							isDownloaded = true;
							goToNextPage();
						}
					} else {
						AlertUtils.showAlert(SplashActivity.this, "network problem!");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Registration results from the push library go through the same checkMessage path as the
	 * launch intent.
	 */
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			checkMessage(intent);
		}
	};

	public void registerReceivers() {
		// Both action names are prefixed with the package name, which keeps them specific to this
		// app.
		IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		registerReceiver(mReceiver, intentFilter);
		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + "."
				+ "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers() {
		// Each call has its own try, so a receiver that isn't registered neither throws out nor
		// skips the other.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {

		@Override
		protected void onMessageReceive(Intent intent) {
			LogUtils.i("", "onMessageReceive");
			showMessage(intent.getExtras().getString("pw_data_json_string"));
		}
	};

	private void checkMessage(Intent intent) {
		if (null != intent) {
			// At most one branch runs for each intent. Only a push sets isFromPush and stores the
			// payload, and only REGISTER_EVENT hands its token to DataManager.
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				isFromPush = true;
				LogUtils.i("", "checkMessage");
				pushMessage = intent.getExtras().getString(
						"PUSH_RECEIVE_EVENT");
				
				showMessage("push message is " + pushMessage);
			} else if (intent.hasExtra("REGISTER_EVENT")) {
				showMessage("register");

				String token = intent.getExtras().getString("REGISTER_EVENT");
				LogUtils.i("", "Push token received");
				DataManager.getInstance().setToken(token);

			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
				showMessage("unregister");

			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
				showMessage("register error");
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				showMessage("unregister error");
			}

			// Clears the handled extra from the activity's current intent, so a later check of
			// that intent does not handle it again.
			resetIntentValues();
		}
	}

	private void resetIntentValues() {
		// Removes only the first key found, in the same order checkMessage tests them, and stores
		// the intent back with setIntent.
		Intent mainAppIntent = getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		setIntent(mainAppIntent);
	}

	private void showMessage(String message) {
		// Logs only; nothing is shown on screen.
		LogUtils.i("", "push message is " + message);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to the running splash goes through the same push check, which can
		// still set isFromPush before navigation.
		checkMessage(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the push receivers are active only while the
		// splash is in the foreground.
		unregisterReceivers();
	}
}
