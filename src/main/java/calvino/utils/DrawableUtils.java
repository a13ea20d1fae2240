package calvino.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class DrawableUtils {

	/**
	 * Paints the drawable's shape white, on a mutated copy so other users keep their colours.
	 */
	public static Drawable tintDrawableWithWhite(Drawable drawable) {
		drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable background) {
		// View.setBackground exists only from API 16.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			view.setBackgroundDrawable(background);
		else
			view.setBackground(background);
	}
}
