/*
 * Static helpers that build an AlertDialog from a message and button labels and show it at once.
 * ctx must be able to host a window, such as an Activity.
 */
package com.obtenex.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alvatia.winmoney.R;

public class AlertUtils {
	// alert
	public static void showAlert(Context ctx, String msg) {
		// The OK label is read from string resources, and the null listener means the button only
		// closes the dialog.
		new AlertDialog.Builder(ctx).setMessage(msg)
				.setPositiveButton(ctx.getResources().getString(R.string.alert_ok), null).show();
	}
	
	
	// alert with 2 option
	public static void showAlertOption(Context ctx, String posBtnText,
			String negBtnText, String msg) {

		new AlertDialog.Builder(ctx).setMessage(msg)
				.setPositiveButton(posBtnText, null).setNegativeButton(negBtnText, null).show();
	}
	

	// alert with 2 option
		public static void showAlertDialogInterface(Context ctx, String posBtnText, String negBtnText,
				String msg, DialogInterface.OnClickListener posOCL, DialogInterface.OnClickListener negOCL) {

			// Only this helper takes click listeners from the caller, so each button can run its
			// own action; the other two pass null.
			Dialog dialog = new AlertDialog.Builder(ctx).setMessage(msg)
					.setPositiveButton(posBtnText, posOCL).setNegativeButton(negBtnText, negOCL).create();

			dialog.show();
		}

}
