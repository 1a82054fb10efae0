/*
 * Builds the PAID screen, then asks for the current user's purchase info in the background.
 * Replies arrive as broadcasts to one receiver, which hides the progress bar and then either
 * rebuilds the section rows or shows a package dialog. A row's tap sends a second request for that
 * section's packages, so the dialog opens on the data-success broadcast, not on the tap. The
 * receiver lives from onCreate until onDestroy.
 */
package com.obtenex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtenex.data.Info;
import com.obtenex.data.Intents;
import com.obtenex.data.ObteNexCategory;
import com.obtenex.data.SectionPurchaseItem;
import com.obtenex.mgr.PersistanceMgs;
import com.obtenex.widget.AlertUtils;
import com.alvatia.winmoney.R;

/**
 * The user's purchase status per pay section. A row's tap lists that section's packages and
 * prices; buying itself stays behind the purchase check (coming soon).
 */
public class PaidActivity extends ObteNexActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildLayout(ObteNexCategory.PAID);

		showProgressBar(true);

		// The receiver is registered before the first request so a quick reply is not missed.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intents.INTERNAL_ACTION_GET_SECTION_PURCHASE_INFO_SUCCESS);
		filter.addAction(Intents.INTERNAL_ACTION_GET_SECTION_PURCHASE_DATA_SUCCESS);
		registerReceiver(PaidDataBroadcastReceiver, filter);
		// Nothing waits here; completion is signalled only through the broadcasts registered
		// above.
		da.getPurchaseInfoAsync(PersistanceMgs.getInstance().getUserID());
	}

	/**
	 * Clears the old rows first, so each info reply rebuilds the list without duplicates; each row
	 * puts the section name and its expiry date into the news_item title and date fields.
	 */
	private void updateSectionList() {
		llSection.removeAllViews();
		for (final Info info : da.recordsData().getRecordsData().values()) {
			View view_section = ((LayoutInflater) getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_item, null);
			((TextView) view_section.findViewById(R.id.txtTitle)).setText(info.getSectionName());
			((TextView) view_section.findViewById(R.id.txtDate)).setText(info.getexpiredate());
			// info is captured per row, so a tap asks for that row's section id; the progress bar
			// stays up until the receiver hides it.
			view_section.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressBar(true);
					da.getSectionPurchaseDataAsync(info.getsectionid());
				}
			});
			llSection.addView(view_section, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * One line per package: period 30 with prices 9.99 and 10.99 gives "30 days: 9.99 / PayPal
	 * 10.99". An empty package map gives an empty message. The OK button has no listener, so it
	 * only dismisses.
	 */
	private void showPackages() {
		StringBuilder packages = new StringBuilder();
		for (SectionPurchaseItem item : da.getSectionPurchase().getSectionPurchaseItem().values()) {
			packages.append(item.getPeriod()).append(" days: ").append(item.getCheckoutPrice())
					.append(" / PayPal ").append(item.getPaypalPrice()).append('\n');
		}
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.alert_coming))
				.setMessage(packages.toString())
				.setPositiveButton(getResources().getString(R.string.alert_ok), null).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the field is nulled afterwards, so the receiver
		// must not be used after destroy.
		unregisterReceiver(PaidDataBroadcastReceiver);
		PaidDataBroadcastReceiver = null;
	}

	private BroadcastReceiver PaidDataBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replies that land while the screen is closing are dropped, so no dialog opens on a
			// finishing window.
			if (PaidActivity.this.isFinishing() || context == null) {
				return;
			}
			String action = intent.getAction();
			// Hidden for every reply, success or failure, which ends the wait started in onCreate
			// or by a row tap.
			showProgressBar(false);
			// The extra key matches the action string; a missing extra counts as failure.
			if (!intent.getBooleanExtra(action, false)) {
				AlertUtils.showAlert(PaidActivity.this, "network problem!");
			} else if (action.equals(Intents.INTERNAL_ACTION_GET_SECTION_PURCHASE_INFO_SUCCESS)) {
				updateSectionList();
			} else {
				showPackages();
			}
		}
	};
}
