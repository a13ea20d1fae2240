/*
 * Hides the system navigation bar of an activity's window, and does nothing on platform versions
 * older than the one that provides the flag.
 */
package calvino.apisupport;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

public class IceCreamSandwich {

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void hideNavigationBar(Activity context) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			View decorView = context.getWindow().getDecorView();
			int hideFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			// Passing only this flag replaces any other system UI visibility flags set on the
			// decor view.
			decorView.setSystemUiVisibility(hideFlags);
		}

	}

}
