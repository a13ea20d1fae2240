/*
 * Unit checks of small helpers under Robolectric. ButtonImageHolder gets attributes naming a
 * sibling ImageView and two drawables, and swaps that image and its own text colour between the
 * default and pressed states. DegreesFormat and FormatUtils format degrees and UTC offsets.
 * TimeZoneFixed keeps Moscow at a fixed +3 hours in July, while New York follows daylight time.
 * Database, SeasonChanges and ContentManager answer lookups, with null outside the 2016 period.
 * The day pager refuses swipes until paging is turned on.
 */
package ru.elsatec.tsa2016lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import calvino.utils.DegreesFormat;
import calvino.utils.FormatUtils;
import calvino.utils.TimeZoneFixed;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.elsatec.tsa2016lite.content.ContentManager;
import ru.elsatec.tsa2016lite.content.Database;
import ru.elsatec.tsa2016lite.content.SeasonChanges;
import ru.elsatec.tsa2016lite.ui.ActivationDialog;
import ru.elsatec.tsa2016lite.ui.activity.MainActivity;
import ru.elsatec.tsa2016lite.utils.DateTime;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void buttonImageHolderShowsItsLinkedPictureByState() {
		Context context = RuntimeEnvironment.getApplication();
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.linkedImageViewId, "@id/splashImageView")
				.addAttribute(R.attr.defaultStateImageId, "@drawable/ic_settings_help_brown")
				.addAttribute(R.attr.pressedStateImageId, "@drawable/ic_settings_about_brown")
				.build();
		FrameLayout parent = new FrameLayout(context);
		ImageView image = new ImageView(context);
		image.setId(R.id.splashImageView);
		// Both views share one parent, so the id named by linkedImageViewId refers to this sibling
		// image.
		parent.addView(image);
		ActivationDialog.ButtonImageHolder button = new ActivationDialog.ButtonImageHolder(context, attrs);
		parent.addView(button);

		// Makes the button apply its default state before the first check, without any press.
		button.refreshDrawableState();
		assertEquals(R.drawable.ic_settings_help_brown, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(context.getResources().getColor(R.color.energy_earth), button.getCurrentTextColor());

		button.setPressed(true);
		assertEquals(R.drawable.ic_settings_about_brown, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(Color.WHITE, button.getCurrentTextColor());
	}

	@Test
	public void formatsDegreesAndUtcOffsets() {
		// Android's format(double) goes through this method; the host JVM's takes a shortcut past it.
		assertEquals("12°50", new DegreesFormat().format(12.5, new StringBuffer(), new FieldPosition(0)).toString());
		// Moscow keeps a single offset all year, so +03.00 holds on any date; only New York's sign
		// is checked, because its hours change with the season.
		assertEquals("+03.00", FormatUtils.getUTCOffset("Europe/Moscow"));
		assertTrue(FormatUtils.getUTCOffset("America/New_York").startsWith("-"));
	}

	@Test
	public void timeZonesKeepRussianOffsetsFixedAndOthersWithDaylightTime() {
		long july = new GregorianCalendar(2016, Calendar.JULY, 1).getTimeInMillis();
		TimeZoneFixed moscow = TimeZoneFixed.getTimeZone("Europe/Moscow");
		// TimeZonesRu gives Moscow a fixed offset and no daylight time, so useDst adds nothing: 3
		// × 3600000 = 10800000 ms.
		assertEquals(3 * 3600000, moscow.getOffset(july, true));
		assertFalse(moscow.inDaylightTime(new java.util.Date(july)));

		TimeZoneFixed newYork = TimeZoneFixed.getTimeZone("America/New_York");
		// New York is not in TimeZonesRu, so the JDK zone applies: in July the raw -5 h plus one
		// hour of DST savings gives -4 h, and with useDst false only the raw -5 h remains.
		assertEquals(-4 * 3600000, newYork.getOffset(july, true));
		assertEquals(-5 * 3600000, newYork.getOffset(july, false));
		assertEquals(TimeZone.getTimeZone("America/New_York").getRawOffset(), newYork.getRawOffset());
	}

	@Test
	public void theDatabaseAnswersItsOtherLookups() {
		Database db = Database.instance();
		long march = new GregorianCalendar(2016, Calendar.MARCH, 10, 12, 0).getTimeInMillis();
		DateTime ts = new DateTime(march, true);
		assertEquals("[1,4,7]", db.fetchStarOfYear(ts).toString());
		assertEquals("[7,3]", db.fetchStarOfMonth(ts).toString());
		assertEquals("Луна в Рыбах", db.fetchMoonStay(12).optString("title"));
		assertNull(db.fetchMoonStay(0));

		// Outside the period a lookup answers null.
		DateTime before = new DateTime(new GregorianCalendar(2015, Calendar.JUNE, 1).getTimeInMillis(), true);
		assertNull(db.fetchBaZi(before));
		assertNull(db.fetchBaZi(before, true));
		DateTime after = new DateTime(new GregorianCalendar(2017, Calendar.JANUARY, 15).getTimeInMillis(), true);
		assertNull(SeasonChanges.instance().getCurrentSeasonDate(after));

		Pair<String, Integer> jia = ContentManager.getHieroglyphPair(1);
		assertEquals("甲", jia.first);
		// The second part of the pair is a colour int, compared with the value parsed from the hex
		// string.
		assertEquals(Color.parseColor("#2E7D32"), (int) jia.second);
	}

	@Test
	public void theDayPagerTakesNoSwipeBeforeActivation() throws Exception {
		MainActivity activity = AppStart.launch();
		mediarium.view.ViewPager pager = activity.findViewById(R.id.host_content).findViewById(R.id.view_pager);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
		// In the freshly launched app paging is off, so both handlers return false without
		// reaching the support pager.
		assertFalse(pager.onInterceptTouchEvent(down));
		assertFalse(pager.onTouchEvent(down));
		pager.setPagingEnabled(true);
		// Once paging is enabled, the touch reaches the support pager, which takes the down event.
		assertTrue(pager.onTouchEvent(down));
	}
}
