/*
 * Walks the preferences screen through one ordered test under Robolectric: the third toolbar item
 * opens it, mean solar time is chosen, and the city search, time zone dialog and longitude field
 * are exercised before Apply stores the choice and returns to the main screen. Order matters,
 * since the chosen city fills the longitude and zone that later checks and Apply rely on. City
 * lookups finish off the test thread, so waitFor polls while idling the main looper.
 */
package ru.elsatec.tsa2016lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import calvino.autocomplete.CityData;
import ru.elsatec.tsa2016lite.ui.activity.MainActivity;
import ru.elsatec.tsa2016lite.ui.activity.MainActivity_;
import ru.elsatec.tsa2016lite.ui.activity.PreferencesActivity;
import ru.elsatec.tsa2016lite.ui.activity.PreferencesActivity_;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * Polls up to 50 times at 50 ms, idling the main looper each round so posted results reach the
	 * adapter; on timeout it returns quietly and the caller's next assertion is what fails.
	 */
	private static void waitFor(ListAdapter adapter, int count) throws InterruptedException {
		for (int wait = 0; adapter.getCount() != count && wait < 50; wait++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void meanSolarTimeWithACityIsAppliedToTheMainScreen() throws Exception {
		MainActivity main = AppStart.launch();
		MainScreen.tapToolbarItem(main, 2);
		// Robolectric only records the started activity, so the test builds it from the same
		// intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PreferencesActivity_.class.getName(), intent.getComponent().getClassName());
		ActivityController<PreferencesActivity_> controller = Robolectric.buildActivity(PreferencesActivity_.class, intent).setup();
		PreferencesActivity prefs = controller.get();

		Spinner mode = prefs.findViewById(R.id.spn_time_mode);
		mode.setSelection(MainPrefs.USE_MEAN_SOLAR_TIME);
		// Lets the spinner's posted selection callback run before the visibility check.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, prefs.findViewById(R.id.host_preferences).getVisibility());

		// Apply without a longitude is refused.
		prefs.findViewById(R.id.btn_prefs_apply).performClick();
		assertEquals(prefs.getString(R.string.alert_prefs_mean_solar_time),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The city search lists the cities that start with the typed letters.
		AutoCompleteTextView city = prefs.findViewById(R.id.txt_city_name);
		city.requestFocus();
		city.setText("Мо");
		waitFor(city.getAdapter(), 1);
		assertEquals(1, city.getAdapter().getCount());
		CityData moscow = (CityData) city.getAdapter().getItem(0);
		assertEquals("Москва", moscow.getName());
		// Coordinates are shown to two decimals: the longitude 37.6173 checked below appears here
		// as 37.62.
		assertEquals(" (Ш. 55.76° Д. 37.62°)", moscow.formatCoordinates());
		assertEquals("Russia, Moscow", moscow.formatCountryAndRegion());

		// A ListView on the same adapter updates its count only when the adapter notifies it, so
		// its count shows whether each change was announced.
		ListView list = new ListView(prefs);
		list.setAdapter(city.getAdapter());

		// One letter lists nothing, and the list is told so; text that starts with another letter
		// is looked up anew.
		city.setText("М");
		waitFor(city.getAdapter(), 0);
		assertEquals(0, list.getCount());
		city.setText("Са");
		waitFor(city.getAdapter(), 2);
		assertEquals(2, list.getCount());
		city.setText("Мо");
		waitFor(city.getAdapter(), 1);
		// Picking the first entry through the view's own listener fills the longitude at full
		// precision and the zone button with the automatic zone of +3.
		city.getOnItemClickListener().onItemClick(list, null, 0, 0);
		EditText longitude = prefs.findViewById(R.id.txt_longitude);
		Button timezone = prefs.findViewById(R.id.btn_timezone);
		assertEquals("37.6173", longitude.getText().toString());
		assertEquals("АВТО +3", timezone.getText().toString());

		// The time zone dialog starts with the recent zones; its footer shows them all.
		timezone.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView zones = dialog.getListView();
		// The adapter counts footer views too, so subtracting them leaves the single recent zone.
		assertEquals(1, zones.getAdapter().getCount() - zones.getFooterViewsCount());
		assertEquals("(UTC+03.00) Москва", zones.getAdapter().getItem(0).toString());
		// The footer sits at position 1, right after the one recent zone.
		View footer = zones.getAdapter().getView(1, null, zones);
		footer.performClick();
		ShadowLooper.idleMainLooper();
		// Once expanded, the full list of 19 entries starts with the automatic choice.
		assertEquals(19, zones.getAdapter().getCount());
		assertEquals("АВТО", zones.getAdapter().getItem(0).toString());
		dialog.dismiss();

		// The longitude is tidied when it loses focus.
		longitude.setText("365.4567");
		// The listener is called directly to mimic losing focus; 365.4567 is brought back by 360
		// to 5.4567 and rounded to three decimals, giving 5.457.
		longitude.getOnFocusChangeListener().onFocusChange(longitude, false);
		assertEquals("5.457", longitude.getText().toString());
		longitude.setText("37.6173");

		prefs.findViewById(R.id.btn_prefs_apply).performClick();
		SharedPreferences stored = MainPrefs.getPrefs();
		assertEquals(MainPrefs.USE_MEAN_SOLAR_TIME, stored.getInt("prefs_time_mode", -1));
		assertEquals("Europe/Moscow", stored.getString("prefs_timezone", null));
		assertEquals("37.6173", stored.getString("prefs_longitude", null));

		// Back on this screen, the stored automatic zone is shown as it was saved.
		controller.pause().resume();
		assertEquals("АВТО +3", timezone.getText().toString());

		Intent back = shadowOf(prefs).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), back.getComponent().getClassName());
		MainActivity shown = Robolectric.buildActivity(MainActivity_.class, back).setup().get();
		// Beijing's BaZi hours shown in mean solar time at 37.6173° east, in Moscow's zone.
		assertTrue(MainScreen.date(shown).matches("31 December, \\d\\d:29 — \\d\\d:29"));
	}
}
