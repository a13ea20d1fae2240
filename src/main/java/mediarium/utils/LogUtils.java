/*
 * Thin wrappers over android.util.Log that log a throwable at warning or error level.
 */
package mediarium.utils;

import android.util.Log;

public final class LogUtils {
	private LogUtils() {
	}

	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
	}

	public static void e(String tag, Throwable tr) {
		Log.e(tag, tr.toString(), tr);
	}
}
