package ru.elsatec.tsa2016lite;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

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
}
