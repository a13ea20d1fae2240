/*
 * Records the instance in a static field from the constructor, so instance() and context() return
 * the application as soon as Android creates it, before any onCreate runs, and null before that.
 * getAppVersion and getVersionCode read the package's own PackageInfo. When the package manager
 * doesn't know the name, they answer null or 0 and log the exception as a warning.
 */
package mediarium.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import mediarium.utils.LogUtils;

/**
 * Base application: keeps the running instance so that static helpers reach the application
 * context, already inside a subclass's onCreate before super.onCreate.
 */
public class Application extends android.app.Application {
	private static final String TAG = Application.class.getSimpleName();
	private static Application mInstance;

	public Application() {
		mInstance = this;
	}

	public static Application instance() {
		return mInstance;
	}

	public static Context context() {
		return mInstance;
	}

	public static String getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionName : null;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.w(TAG, e);
			return null;
		}
	}
}
