package com.obtenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alvatia.winmoney.R;
import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.PersistanceMgs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {

	private static String alertAfter(Runnable action) {
		ShadowAlertDialog.reset();
		action.run();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void logIn(LoginActivity login, String email) {
		((EditText) login.findViewById(R.id.edtEmail)).setText(email);
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void firstRunAgreesToTermsThenLogsInAndStoresTheUser() {
		LoginActivity login = launch(null);
		assertEquals(View.VISIBLE, login.findViewById(R.id.TCpancel).getVisibility());
		assertTrue(shadowOf((WebView) login.findViewById(R.id.TandCtext)).getLastLoadDataWithBaseURL().data
				.contains("Terms and Conditions"));
		login.findViewById(R.id.btnOK).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginpanel).getVisibility());
		assertFalse(PersistanceMgs.getInstance().isFirstRun());
		logIn(login, "reader@example.com");
		next(MainActivity.class);
		assertEquals("1", PersistanceMgs.getInstance().getUserID());
		assertEquals("reader@example.com", PersistanceMgs.getInstance().getUserEmail());
		// The push token the stand-in handed over on launch went with the login request.
		assertEquals(DataManager.getInstance().getToken(), backend.tokenOf("reader@example.com"));
	}

	@Test
	public void loginWithAnEmptyOrUnknownEmailAlerts() {
		LoginActivity login = launch(null);
		login.findViewById(R.id.btnOK).performClick();
		assertEquals("Please enter your email accout!", alertAfter(() -> logIn(login, "")));
		assertEquals("This email is not registered.", alertAfter(() -> logIn(login, "nobody@example.com")));
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		// A login that fails before any answer, here for want of the phone-state right, alerts too.
		shadowOf(login.getApplicationContext().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		assertEquals(login.getString(R.string.alert_network_problem), alertAfter(() -> logIn(login, "reader@example.com")));
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		login.findViewById(R.id.btnMain).performClick();
		next(MainActivity.class);
	}

	@Test
	public void registeringAnEmailAlertsSuccessThenThatItIsTaken() {
		LoginActivity login = launch(null);
		String success = login.getString(R.string.reg_success);
		assertEquals(success, alertAfter(() -> DataManager.getInstance().loginWithEmailAsync("new+news@example.com", "reg")));
		assertEquals("This email is already registered.",
				alertAfter(() -> DataManager.getInstance().loginWithEmailAsync("new+news@example.com", "reg")));
		login.findViewById(R.id.btnOK).performClick();
		logIn(login, "new+news@example.com");
		next(MainActivity.class);
		assertEquals("new+news@example.com", PersistanceMgs.getInstance().getUserEmail());
	}
}
