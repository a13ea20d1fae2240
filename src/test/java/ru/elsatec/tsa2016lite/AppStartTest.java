/*
 * Checks that launching through AppStart ends on the generated MainActivity_ subclass and that
 * ACRA's error reporter is set up. It also checks that the screen opens on the last hour of 31
 * December, with a winter-solstice season forecast.
 */
package ru.elsatec.tsa2016lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.elsatec.tsa2016lite.ui.activity.MainActivity;
import ru.elsatec.tsa2016lite.ui.activity.MainActivity_;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensTheMainScreenWithTodaysDayForecast() throws Exception {
		MainActivity activity = AppStart.launch();

		assertEquals(MainActivity_.class, activity.getClass());
		assertNotNull(ACRA.getErrorReporter());
		// Today lies past the 2016 period, so the app opens its last BaZi hour.
		assertEquals("31 December, 23:00 — 00:00", MainScreen.date(activity));
		assertTrue(MainScreen.forecast(activity).startsWith("Сезон: \"Зимнее солнцестояние\""));
	}
}
