package ru.elsatec.tsa2016lite;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

import ru.calvino.menutoolbar.MenuToolbar;

/**
 * Reads what the main screen shows.
 */
public final class MainScreen {
	private MainScreen() {
	}

	public static String date(Activity activity) {
		return ((TextView) activity.findViewById(R.id.btn_calendar_period)).getText().toString();
	}

	/** The forecast text of the page the view pager shows. */
	@SuppressWarnings("unchecked")
	public static String forecast(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.host_content).findViewById(R.id.view_pager);
		try {
			// The adapter holds the three pages by position.
			Field pages = pager.getAdapter().getClass().getDeclaredField("mPages");
			pages.setAccessible(true);
			View page = ((List<View>) pages.get(pager.getAdapter())).get(pager.getCurrentItem());
			return ((TextView) page.findViewById(R.id.view_description)).getText().toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static MenuToolbar toolbar(Activity activity) {
		ViewGroup wrapper = (ViewGroup) activity.findViewById(R.id.host_content_wrapper);
		for (int i = 0; i < wrapper.getChildCount(); i++)
			if (wrapper.getChildAt(i) instanceof MenuToolbar)
				return (MenuToolbar) wrapper.getChildAt(i);
		return null;
	}

	/** Opens the toolbar from the menu toggle and taps the item with that index. */
	public static void tapToolbarItem(Activity activity, int index) {
		activity.findViewById(R.id.btn_menu_settings).performClick();
		View item = toolbar(activity).findViewWithTag(index);
		item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}
}
