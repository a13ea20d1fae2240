package mediarium.crypto;

import android.content.Context;

/**
 * STAND-IN for the maker's licence decoder. The real one decodes a licence with the maker's own
 * key, which this project does not have. This one decodes nothing: it always answers null, so no
 * licence file, however made, activates the app.
 */
public final class ContentUtils {
	private ContentUtils() {
	}

	public static String getAsString(Context context, String content) {
		return null;
	}
}
