/*
 * Shows a paged list of notifications inside the layout that buildLayout sets up. onCreate
 * registers a receiver for the notice broadcast and asks da for page 1. Each success broadcast
 * appends the rows held in da.NoticeData() to llSection, and puts the footer back when a next page
 * is named. Tapping the footer asks for the following page and disables the footer until the
 * broadcast arrives. A failed broadcast steps the page number back and shows an alert.
 */
package com.obtenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtenex.data.ObteNexCategory;
import com.obtenex.data.NewsItemInfo;
import com.obtenex.widget.AlertUtils;
import com.alvatia.winmoney.R;

public class NotificationActivity extends ObteNexActivity {

	private TextView NotificationText = null;
	private View footer;
	/**
	 * Number of the page last asked for, sent to da as a string. It starts at 1 and goes up by one
	 * on each footer tap.
	 */
	private int Currentpage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildLayout(ObteNexCategory.NOTIFICATION);
		
		showProgressBar(true);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtenex.get.notice.data.success");
		registerReceiver(NoticeDataBroadcastReceiver, filter);
		// The receiver is registered just before this call, so a result broadcast sent after the
		// request finds it listening.
		da.getNotificationAsync(String.valueOf(Currentpage));
		
		 footer = getLayoutInflater().inflate(R.layout.footer, null);
		 footer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The footer stays disabled until updateNotificationList shows it again, which
					// blocks repeat requests.
					if (getNextPage()) { // can get next page of data
						showProgressBar(true);
						footer.setEnabled(false);
					}
				}
				
			});
	}

	/**
	 * Currentpage moves on before the request is made, which is why the receiver's failure branch
	 * has to step it back.
	 */
	private boolean getNextPage() {
		showProgressBar(true);
		Currentpage++;
		return da.getNotificationAsync(String.valueOf(Currentpage));
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Appends one news_item row per entry in da.NoticeData() after the rows already shown, and
	 * tags each row with its news id. The footer is taken off first and added back last, so it
	 * stays at the bottom. It is added back only while getnext() is non-empty.
	 */
	private void updateNotificationList(){
		if(llSection.getChildCount() > 0)
			llSection.removeView(footer);
		
		llSection.setBackgroundColor(getResources().getColor(R.color.menu_black));
		for (String key : da.NoticeData().getNewsData().keySet()) {
			NewsItemInfo info = da.NoticeData().getNewsData().get(key);
			String id  = info.getNewsid();
			View view_section = ((LayoutInflater) getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_item, null);
			view_section.setTag(id);
			
			TextView txtTitle = (TextView)view_section.findViewById(R.id.txtTitle);
			txtTitle.setText(info.getContent());
			TextView txtDate = (TextView)view_section.findViewById(R.id.txtDate);
			txtDate.setText(info.getCreatedDate());	
			llSection.addView(view_section, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	
		}
		if (da.NoticeData().getnext() != null && da.NoticeData().getnext().length() > 0) {
			 llSection.addView(footer);
			 footer.setEnabled(true);
		} 
	}

	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(NoticeDataBroadcastReceiver);
		NoticeDataBroadcastReceiver = null;
	}
	
	private BroadcastReceiver NoticeDataBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives while the screen is closing is ignored, so no views of a
			// closing activity are touched.
			if (NotificationActivity.this.isFinishing()) {
				return;
			}

			if (context != null && intent.getAction().equals("com.obtenex.get.notice.data.success")) {
				showProgressBar(false);
				boolean result = intent.getBooleanExtra("com.obtenex.get.notice.data.success", false);
				if (result) {
					updateNotificationList();
				} else {
					// The page asked for did not come, so the next tap asks for it again.
					Currentpage--;
					footer.setEnabled(true);
					AlertUtils.showAlert(NotificationActivity.this,
										"network problem!");

				}
			}
		}
    };

}
