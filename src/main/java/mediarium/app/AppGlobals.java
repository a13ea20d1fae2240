package mediarium.app;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device-wide values.
 */
public final class AppGlobals {
	private AppGlobals() {
	}

	/**
	 * The phone's device id, or the ANDROID_ID where the phone gives none.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (tm != null)
				deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// Newer systems keep the device id from ordinary apps.
		}
		if (deviceId == null || deviceId.length() == 0)
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId;
	}
}
