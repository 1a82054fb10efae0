/*
 * Defines the action strings for the app's internal broadcasts and a static sender for each event.
 * Each sender wraps its data in an Intent and calls sendBroadcast on the given context, and does
 * nothing when the context is null. A boolean result is put under an extra whose key equals the
 * action string itself, so a receiver reads it by passing the action name as the key, as the TNC
 * screen does. Error messages travel under "errMsg". A receiver must register a filter on the
 * matching action string to receive these.
 */
package com.obtenex.data;

import android.content.Context;
import android.content.Intent;

public class Intents {

	/**
	 * Filters must use this exact string, whose prefix differs from the other actions.
	 */
	public static final String INTERNAL_ACTION_HKJC_NETWORK_CONNECTED = "com.hkjc.broadcast.network.connected";
	public static final String INTERNAL_ACTION_HKJC_REQUEST_TIMEOUT = "com.obtenex.server.timeout";
	
	/**
	 * Receivers read wifiConnected with getBooleanExtra, using
	 * INTERNAL_ACTION_HKJC_NETWORK_CONNECTED as the key.
	 */
	public static void SendNetworkConnected(Context ctx, boolean wifiConnected) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_HKJC_NETWORK_CONNECTED);
			intent.putExtra(INTERNAL_ACTION_HKJC_NETWORK_CONNECTED,
					wifiConnected);
			ctx.sendBroadcast(intent);
		}
	}
	
	/**
	 * Follows the same pattern, with the timeout flag stored under the timeout action's own key.
	 */
	public static void SendRequestTimeout(Context ctx, boolean timeout) {
		if (ctx != null) {

			Intent intent = new Intent(INTERNAL_ACTION_HKJC_REQUEST_TIMEOUT);
			intent.putExtra(INTERNAL_ACTION_HKJC_REQUEST_TIMEOUT, timeout);
			ctx.sendBroadcast(intent);
		}
	}

	// reg
	public static final String INTERNAL_ACTION_REG_SUCCESS = "com.obtenex.reg.success";
	public static final String INTERNAL_ACTION_REG_FAIL = "com.obtenex.reg.failed";
	
	/**
	 * Carries no extras, so the action alone signals success.
	 */
	public static void SendRegSuccess(Context ctx) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_REG_SUCCESS);

			ctx.sendBroadcast(intent);
		}
	}

	/**
	 * The message goes under "errMsg". A null errMsg is still put, and the receiver reads null
	 * back.
	 */
	public static void SendRegFail(Context ctx, String errMsg) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_REG_FAIL);
			intent.putExtra("errMsg", errMsg);
			ctx.sendBroadcast(intent);
		}
	}

	// login
	public static final String INTERNAL_ACTION_LOGIN_SUCCESS = "com.obtenex.login.success";
	public static final String INTERNAL_ACTION_LOGIN_FAIL = "com.obtenex.login.failed";
	
	public static void SendLoginSuccess(Context ctx) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_LOGIN_SUCCESS);

			ctx.sendBroadcast(intent);
		}
	}

	public static void SendLoginFail(Context ctx, String errMsg) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_LOGIN_FAIL);
			intent.putExtra("errMsg", errMsg);
			ctx.sendBroadcast(intent);
		}
	}

	// GetSectionData

	public static final String INTERNAL_ACTION_GET_SECTION_DATA_SUCCESS = "com.obtenex.get.section.data.success";
	public static final String INTERNAL_ACTION_GET_SECTION_PURCHASE_DATA_SUCCESS = "com.obtenex.get.section.purchase.data.success";
	public static final String INTERNAL_ACTION_GET_SECTION_PURCHASE_INFO_SUCCESS = "com.obtenex.get.section.purchase.record.success";
	public static final String INTERNAL_ACTION_GET_SECTION_ADD_PURCHASE_RECORD_SUCCESS = "com.obtenex.get.section.add.purchase.record.success";
	/**
	 * This payment-failure action is declared in this group but is sent by SendPaymentPageFail at
	 * the end of the class.
	 */
	public static final String INTERNAL_OPEN_PAYMENT_FAIL = "com.obtenex.open.payment.failed";
	
	public static void SendGetSectionDataSuccess(Context ctx, boolean result) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_GET_SECTION_DATA_SUCCESS);
			intent.putExtra(INTERNAL_ACTION_GET_SECTION_DATA_SUCCESS, result);

			ctx.sendBroadcast(intent);
		}
	}	

	public static void SendGetSectionPurchaseDataSuccess(Context ctx, boolean result) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_GET_SECTION_PURCHASE_DATA_SUCCESS);
			intent.putExtra(INTERNAL_ACTION_GET_SECTION_PURCHASE_DATA_SUCCESS, result);

			ctx.sendBroadcast(intent);
		}
	}
	
	public static void SendGetSectionPurchaseInfoSuccess(Context ctx, boolean result) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_GET_SECTION_PURCHASE_INFO_SUCCESS);
			intent.putExtra(INTERNAL_ACTION_GET_SECTION_PURCHASE_INFO_SUCCESS, result);

			ctx.sendBroadcast(intent);
		}
	}
	
	public static void SendAddSectionPurchaseRecordSuccess(Context ctx, boolean result) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_GET_SECTION_ADD_PURCHASE_RECORD_SUCCESS);
			intent.putExtra(INTERNAL_ACTION_GET_SECTION_ADD_PURCHASE_RECORD_SUCCESS, result);

			ctx.sendBroadcast(intent);
		}
	}	
	
	// GetPostData
	public static final String INTERNAL_ACTION_GET_POST_DATA_SUCCESS = "com.obtenex.get.post.data.success";
	public static final String INTERNAL_ACTION_HAS_POST_DATA_SUCCESS = "com.obtenex.has.post.data.success";
	
	/**
	 * Besides the flag, the section id and page are sent as string extras "id" and "page", so a
	 * receiver can tell which section and page finished loading.
	 */
	public static void SendGetPostDataSuccess(Context ctx, boolean result,String id ,String page) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_GET_POST_DATA_SUCCESS);
			intent.putExtra(INTERNAL_ACTION_GET_POST_DATA_SUCCESS, result);
			intent.putExtra("id", id);
			intent.putExtra("page", page);
			ctx.sendBroadcast(intent);
		}
	}
	
	/**
	 * Carries only the flag, with no id or page.
	 */
	public static void SendHasPostDataSuccess(Context ctx, boolean result) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_HAS_POST_DATA_SUCCESS );
			intent.putExtra(INTERNAL_ACTION_HAS_POST_DATA_SUCCESS , result);
			
			ctx.sendBroadcast(intent);
		}
	}
	
	// Get news data
	public static final String INTERNAL_ACTION_GET_NEWS_DATA_SUCCESS = "com.obtenex.get.news.data.success";
	public static void SendGetNewsDataSuccess(Context ctx, boolean result) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_GET_NEWS_DATA_SUCCESS);
			intent.putExtra(INTERNAL_ACTION_GET_NEWS_DATA_SUCCESS, result);

			ctx.sendBroadcast(intent);
		}
	}


	// GetNoticeData

	public static final String INTERNAL_ACTION_GET_NOTICE_DATA_SUCCESS = "com.obtenex.get.notice.data.success";

	public static void SendGetNoticeDataSuccess(Context ctx, boolean result) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_GET_NOTICE_DATA_SUCCESS);
			intent.putExtra(INTERNAL_ACTION_GET_NOTICE_DATA_SUCCESS, result);

			ctx.sendBroadcast(intent);
		}
	}
	/** end Notice **/
	
	public static final String INTERNAL_ACTION_GET_TNC_DATA_SUCCESS = "com.obtenex.get.tnc.data.success";
	
	/**
	 * The TNC screen reads this flag and loads the HTML on true or shows a network alert on false.
	 */
	public static void SendGetTNCDataSuccess(Context ctx, boolean result) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_GET_TNC_DATA_SUCCESS);
			intent.putExtra(INTERNAL_ACTION_GET_TNC_DATA_SUCCESS, result);

			ctx.sendBroadcast(intent);
		}
	}	
	
	public static final String INTERNAL_ACTION_GET_ABOUTUS_DATA_SUCCESS = "com.obtenex.get.aboutus.data.success";
	public static void SendGetAboutusDataSuccess(Context ctx, boolean result) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_ACTION_GET_ABOUTUS_DATA_SUCCESS);
			intent.putExtra(INTERNAL_ACTION_GET_ABOUTUS_DATA_SUCCESS, result);
			
			ctx.sendBroadcast(intent);
		}
	}	
	
	/**
	 * Sends only the action, with no extras.
	 */
	public static void SendPaymentPageFail(Context ctx) {
		if (ctx != null) {
			Intent intent = new Intent(INTERNAL_OPEN_PAYMENT_FAIL);

			ctx.sendBroadcast(intent);
		}
	}
	

}
