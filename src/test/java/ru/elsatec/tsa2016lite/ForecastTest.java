/*
 * Drives the main screen's date and hour controls and checks the forecast text that MainScreen
 * reads back. The day test checks the sections of the opening day, including at least two inline
 * images. The hour test steps back from the last BaZi hour of 31 December and forward again. The
 * picker test shows the year held at 2016 and the first day of the period with its clash entries.
 * The last test shows the trial refusing to leave the opening date, both by button and by picker,
 * with a notice.
 */
package ru.elsatec.tsa2016lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.elsatec.tsa2016lite.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

	/**
	 * Idling after the click runs whatever the click posts, so the screen is updated before the
	 * next check.
	 */
	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens the date picker from the date button and picks the day. */
	private static mingli.app.DatePickerDialog pickDate(MainActivity activity, int year, int month, int day) {
		click(activity, R.id.btn_calendar_period);
		// The newest dialog is taken to be the picker the button just opened; updateDate only sets
		// its fields, and accept must press the positive button to apply them.
		mingli.app.DatePickerDialog picker = (mingli.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		return picker;
	}

	private static void accept(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void dayForecastShowsTheDaysSections() throws Exception {
		MainActivity activity = AppStart.launch();
		String text = MainScreen.forecast(activity);

		assertTrue(text.contains("День недели: суббота"));
		assertTrue(text.contains("Лунный день: 3"));
		assertTrue(text.contains("Союзники: Тигр, Кролик, Коза"));
		assertTrue(text.contains("Противники: Змея, Обезьяна"));
		assertTrue(text.contains("12. Закрытие"));
		assertTrue(text.contains("Ци Сань Ша (месяц)"));
		assertTrue(text.contains("Звезда мудрости"));
		assertTrue(text.contains("Разрушитель года"));
		assertTrue(text.contains("3-й лунный день\nОписание 3-го лунного дня."));
		// The haircut element is listed only from lunar day 17 on.
		assertFalse(text.contains("стрижка"));
		TextView view = activity.findViewById(R.id.host_content).findViewById(R.id.view_description);
		Spanned spanned = (Spanned) view.getText();
		assertTrue(spanned.getSpans(0, spanned.length(), ImageSpan.class).length >= 2);
	}

	@Test
	public void hourForecastShowsTheHourAndStepsWithinTheDay() throws Exception {
		MainActivity activity = AppStart.launch();
		click(activity, R.id.btn_bazi_hour);

		assertEquals("31 December, 23:00 — 00:00", MainScreen.date(activity));
		String text = MainScreen.forecast(activity);
		assertTrue(text.startsWith("23:00 — 00:00\u00a0Крыса"));
		assertTrue(text.contains("Золотой час"));

		click(activity, R.id.btn_calendar_prev);
		assertEquals("31 December, 21:00 — 23:00", MainScreen.date(activity));
		text = MainScreen.forecast(activity);
		assertTrue(text.startsWith("21:00 — 23:00\u00a0Свинья"));
		assertTrue(text.contains("Тёмный воин"));

		click(activity, R.id.btn_calendar_next);
		assertEquals("31 December, 23:00 — 00:00", MainScreen.date(activity));
	}

	@Test
	public void datePickerOpensTheFirstDayOfThePeriod() throws Exception {
		MainActivity activity = AppStart.launch();
		// Months are zero-based as in Calendar, so 0 is January; asking for 2015 still lands in
		// 2016, as the checks below show.
		mingli.app.DatePickerDialog picker = pickDate(activity, 2015, 0, 1);

		// The year stays locked to 2016, and the title follows the date.
		assertEquals(2016, picker.getDatePicker().getYear());
		assertEquals("1 January 2016", shadowOf(picker).getTitle().toString());
		accept(picker);

		assertEquals("1 January, 23:00 — 00:00", MainScreen.date(activity));
		String text = MainScreen.forecast(activity);
		assertTrue(text.contains("День недели: пятница"));
		assertTrue(text.contains("Столкновение дня и месяца"));
		assertTrue(text.contains("уборка, стрижка волос"));

		click(activity, R.id.btn_bazi_hour);
		// Switching to hours on 1 January shows an hour clash next to the day clash shown above.
		assertTrue(MainScreen.forecast(activity).contains("Столкновение часа и дня"));
	}

	@Test
	public void aDateTheTrialRefusesShowsTheNotice() throws Exception {
		MainActivity activity = AppStart.launch();
		click(activity, R.id.btn_calendar_prev);

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alert_date_selection), shadowOf(notice).getMessage().toString());
		// Stepping back from the opening date is refused, and the date stays where it was.
		assertEquals("31 December, 23:00 — 00:00", MainScreen.date(activity));

		// Month 5 is June; a picked mid-year date is refused in the same way.
		accept(pickDate(activity, 2016, 5, 15));
		assertEquals("31 December, 23:00 — 00:00", MainScreen.date(activity));
	}
}
