/*
 * Robolectric test of the activation dialog on the launched main screen, with helpers that
 * CrashReportTest reuses. openActivation taps toolbar item 3 and takes the newest alert dialog.
 * activate fills the user and password fields, presses the dialog's negative button and polls the
 * main looper until a new, non-progress dialog appears, then returns that dialog's message. The
 * test goes through the refusals in order: empty fields, no server reachable, then the server
 * started by mVendor answering payment required. After that the account name is stored, the app is
 * still not activated, and the positive button opens the shop page for the device id.
 */
package ru.elsatec.tsa2016lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import mediarium.app.AppGlobals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.elsatec.tsa2016lite.content.ContentManager;
import ru.elsatec.tsa2016lite.ui.activity.MainActivity;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
	private final VendorStandIn mVendor = new VendorStandIn();

	@After
	public void stopVendor() throws InterruptedException {
		mVendor.stop();
	}

	/** Opens the activation dialog from the toolbar. */
	static AlertDialog openActivation(MainActivity main) {
		MainScreen.tapToolbarItem(main, 3);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Fills the fields, presses Activate and waits for the notice that answers it. */
	static String activate(AlertDialog dialog, String user, String password) throws InterruptedException {
		((EditText) dialog.findViewById(R.id.txt_username)).setText(user);
		((EditText) dialog.findViewById(R.id.txt_password)).setText(password);
		// Remembered so the loop below can tell a newly shown answer from the dialog already on
		// top.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Up to 200 rounds of 50 ms, about ten seconds, because the answer arrives from another
		// thread; a progress dialog on top means the request is still running.
		for (int wait = 0; wait < 200 && (ShadowAlertDialog.getLatestAlertDialog() == before
				|| ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); wait++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void pressContinue() {
		// The neutral button closes the notice, and idling runs whatever the click posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theLicenceServerRefusesAndTheAppStaysNotActivated() throws Exception {
		MainActivity main = AppStart.launch();
		// This phone gives no device id of its own, only its ANDROID_ID.
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		AlertDialog dialog = openActivation(main);
		String deviceId = AppGlobals.getDeviceId(main);
		assertEquals("9774d56d682e549c", deviceId);
		assertEquals("Код устройства: " + deviceId, ((TextView) dialog.findViewById(R.id.imeisv)).getText().toString());

		// Empty fields are refused before anything is sent.
		assertEquals(main.getString(R.string.activate_unauthorized), activate(dialog, "", ""));
		assertFalse(MainPrefs.getPrefs().contains("mingli_account"));
		pressContinue();
		// The activation dialog stays open under each notice, so the same dialog takes the next
		// attempt.
		assertTrue(dialog.isShowing());

		// With the licence server out of reach the request fails.
		assertEquals(main.getString(R.string.activate_request_failure), activate(dialog, "user", "secret"));
		pressContinue();

		mVendor.start();
		assertEquals(main.getString(R.string.activate_payment_required), activate(dialog, "user", "secret"));
		assertEquals("user", MainPrefs.getPrefs().getString("mingli_account", null));
		assertFalse(ContentManager.isActivated());
		assertFalse(MeApplication.isActivated());

		pressContinue();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		// The shop link carries the ANDROID_ID set above as its imei parameter.
		assertEquals("http://www.vendor.example/shop/item/103?imei=" + deviceId, shop.getDataString());
	}
}
