/*
 * Checks the main screen's menu toolbar and the info screen its first two items open. The toggle
 * shows four items and a touch outside hides them again; openInfo launches the app, taps an item
 * by index and builds the info activity from the recorded intent. The about page's web client
 * fills the page through script calls when loading ends and hands plain http links to an outside
 * viewer.
 */
package ru.elsatec.tsa2016lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mediarium.app.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.calvino.menutoolbar.MenuToolbar;
import ru.elsatec.tsa2016lite.ui.activity.InfoActivity;
import ru.elsatec.tsa2016lite.ui.activity.InfoActivity_;
import ru.elsatec.tsa2016lite.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ToolbarAndInfoTest {

	@Test
	public void menuToggleShowsTheItemsAndATouchOutsideHidesThem() throws Exception {
		MainActivity activity = AppStart.launch();
		ToggleButton toggle = activity.findViewById(R.id.btn_menu_settings);
		MenuToolbar toolbar = MainScreen.toolbar(activity);
		assertEquals(View.GONE, toolbar.getVisibility());

		toggle.performClick();
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		// The item views sit in the toolbar's second child, and their labels are checked in order.
		ViewGroup items = (ViewGroup) toolbar.getChildAt(1);
		String[] labels = new String[items.getChildCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = ((TextView) items.getChildAt(i)).getText().toString();
		assertEquals("[Помощь, О программе, Настройки, Активация]", Arrays.toString(labels));

		// A touch at (-10, -10) lands outside the toolbar; idling for a second gives a delayed
		// hide time to run.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -10, -10, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, toolbar.getVisibility());
		assertFalse(toggle.isChecked());
	}

	private static InfoActivity openInfo(int item) throws Exception {
		MainActivity activity = AppStart.launch();
		MainScreen.tapToolbarItem(activity, item);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoActivity_.class.getName(), intent.getComponent().getClassName());
		// setup runs the full start-up, so the web view has already been given its page.
		return Robolectric.buildActivity(InfoActivity_.class, intent).setup().get();
	}

	@Test
	public void helpOpensItsPageFromTheAssets() throws Exception {
		InfoActivity help = openInfo(0);
		WebView web = help.findViewById(R.id.info_web_view);
		assertEquals("file:///android_asset/html/help.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aboutFillsItsPageAndSendsWebLinksOutside() throws Exception {
		InfoActivity about = openInfo(1);
		WebView web = about.findViewById(R.id.info_web_view);
		assertEquals("file:///android_asset/html/about.html", shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		final List<String> calls = new ArrayList<String>();
		// This web view records loadUrl calls instead of running them, so the scripts the client
		// sends can be compared as strings.
		WebView page = new WebView(about) {
			@Override
			public void loadUrl(String url) {
				calls.add(url);
			}
		};
		client.onPageFinished(page, "file:///android_asset/html/about.html");
		// Version, period year and device id must arrive in this order.
		assertEquals(Arrays.asList("javascript:setVersion(\"1.0 (1)\");", "javascript:setPeriodYear(\"2016\");",
				"javascript:setIMEI(\"" + AppGlobals.getDeviceId(about) + "\");"), calls);

		// True means the client handled the http link itself by starting a view intent; the https
		// link below is left to the web view.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.vendor.example/"));
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.vendor.example/", view.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(web, "https://www.vendor.example/"));
	}
}
