package ru.elsatec.tsa2016lite;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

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
	public static String forecast(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.host_content).findViewById(R.id.view_pager);
		TextView text = (TextView) pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.view_description);
		return text.getText().toString();
	}
}
