/*
 * Gregorian calendar set to the time zone chosen in preferences. It has helpers to compare against
 * DateTime values and to convert between timestamps and "yyyy-MM-dd HH:mm:ss" strings.
 * getSelectedTimezone turns the preferred zone into a fixed whole-hour GMT zone when daylight time
 * is off or the zone is Russian, and constructCurrentTimeZone does the same for the device's
 * default zone. Comparisons go through getTimeInMillisFromString, which prints the wall-clock
 * fields and parses them as GMT, so calendars compare by displayed time whatever their zones.
 */
package calvino.utils;

import android.text.format.DateUtils;

import java.util.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ru.elsatec.tsa2016lite.utils.DateTime;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

public class SelectedTimeZoneCalendar extends GregorianCalendar {
	private static final long serialVersionUID = 7991332656075625752L;

	/**
	 * Leaves the default zone and the current time in place; clone then overwrites the fields.
	 */
	public SelectedTimeZoneCalendar() {
	}

	/**
	 * Sets the selected zone and the instant, then overwrites date and hour with the device's
	 * fixed-hour zone fields. It adds one hour when the selected zone is in daylight time at that
	 * instant. Minutes and seconds stay those of the selected zone.
	 */
	public SelectedTimeZoneCalendar(long timestamp) {
		super();
		setSelectedTimeZone();
		setTimeInMillis(timestamp);

		boolean selectedTimeZoneInDaylightTime = getTimeZone().inDaylightTime(new java.sql.Date(timestamp));
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timestamp);
		calendar.setTimeZone(constructCurrentTimeZone());

		set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		set(Calendar.DATE, calendar.get(Calendar.DATE));

		// Added to the hour field, so an hour of 24 rolls over to the next day under lenient
		// calendar rules.
		int dstOffset = selectedTimeZoneInDaylightTime ? 1 : 0;

		set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + dstOffset);
	}

	/**
	 * correctTimezone picks the selected zone, otherwise UTC. Changing the zone keeps the instant
	 * but changes the fields read later.
	 */
	public SelectedTimeZoneCalendar(long timestamp, boolean correctTimezone) {
		super();
		setTimeInMillis(timestamp);

		if (correctTimezone) {
			setSelectedTimeZone();
		} else {
			super.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
	}

	public SelectedTimeZoneCalendar(int years, int months, int days, int hours, int minutes, int seconds) {
		super(years, months, days, hours, minutes, seconds);
	}

	public int getYear() {
		return get(Calendar.YEAR);
	}

	public int getMonth() {
		return get(Calendar.MONTH);
	}

	public int getDay() {
		// Returns DAY_OF_WEEK, the same value as getDayOfWeek.
		return get(Calendar.DAY_OF_WEEK);
	}

	public int getDate() {
		return get(Calendar.DATE);
	}

	public int getHours() {
		return get(Calendar.HOUR_OF_DAY);
	}

	public int getMinutes() {
		return get(Calendar.MINUTE);
	}

	public int getSeconds() {
		return get(Calendar.SECOND);
	}

	public int getDayOfWeek() {
		return get(Calendar.DAY_OF_WEEK);
	}

	public int getDayOfMonth() {
		return get(Calendar.DAY_OF_MONTH);
	}

	// DateTime
	public boolean before(DateTime when) {
		return getTimeInMillisFromString() < when.getTimeInMillisFromString();
	}

	public boolean beforeOrEquals(DateTime when) {
		// Equality and order both use wall-clock milliseconds from getTimeInMillisFromString, not
		// the calendars' instants.
		return before(when) || equals(when);
	}

	public boolean after(DateTime when) {
		return when.getTimeInMillisFromString() < getTimeInMillisFromString();
	}

	public boolean afterOrEquals(DateTime when) {
		return after(when) || equals(when);
	}

	public boolean equals(DateTime ts) {
		return ts == null ? false : getTimeInMillisFromString() == ts.getTimeInMillisFromString();
	}

	public boolean dateEquals(DateTime ts) {
		// Compares only the year, month and date fields. A null argument gives false.
		return ts == null ? false : getYear() == ts.getYear() && getMonth() == ts.getMonth() && getDate() == ts.getDate();
	}

	/**
	 * Parses the string in the device's default zone. It adds an hour when that zone is Russian
	 * and in daylight time at currentTimestamp. An unparsable string falls back to the present
	 * time plus that hour.
	 */
	public static long timeValueOf(String dateString, long currentTimestamp) {
		long total = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		boolean isRussian = TimeZonesRu.isRussianTimezone(TimeZone.getDefault());

		if (isRussian && TimeZone.getDefault().inDaylightTime(new java.util.Date(currentTimestamp))) {
			total += DateUtils.HOUR_IN_MILLIS;
		}

		try {
			Date date = format.parse(dateString);
			total = total + date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			total = System.currentTimeMillis() + total;
		}

		return total;
	}

	public long valueOfTimestamp() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(getTimeZone());
		long total = 0;
		try {
			// Prints the fields and parses them back in the calendar's own zone, which recovers
			// the instant. On failure it returns the present time.
			Date date = format.parse(toString());
			total = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			total = System.currentTimeMillis();
		}
		return total;
	}

	/**
	 * Sets the time zone selected in preferences as current time zone
	 */
	public void setSelectedTimeZone() {
		super.setTimeZone(getSelectedTimezone());
	}

	/**
	 * With useDst, uses the device's fixed-hour zone instead of the preferred zone.
	 */
	public void setSelectedTimeZone(boolean useDst) {
		if (useDst) {

			super.setTimeZone(constructCurrentTimeZone());

		} else {
			super.setTimeZone(getSelectedTimezone());
		}
	}

	@Override
	public String toString() {
		// Months are stored zero-based, so one is added, e.g. fields 2016, 0, 5 print as
		// "2016-01-05".
		return String.format("%d-%02d-%02d %02d:%02d:%02d", getYear(), getMonth() + 1, getDayOfMonth(), getHours(), getMinutes(), getSeconds());
	}

	@Override
	public SelectedTimeZoneCalendar clone() {
		// Rebuilt from its fields after the zone is copied, so the copy shows the same wall-clock
		// time down to the millisecond.
		SelectedTimeZoneCalendar copy = new SelectedTimeZoneCalendar();
		copy.setTimeZone(getTimeZone());
		copy.set(get(YEAR), get(MONTH), get(DAY_OF_MONTH), get(HOUR_OF_DAY), get(MINUTE), get(SECOND));
		copy.set(MILLISECOND, get(MILLISECOND));
		return copy;
	}

	public static TimeZone constructCurrentTimeZone() {
		TimeZoneFixed tzFixed = TimeZoneFixed.getTimeZone(TimeZone.getDefault().getID());
		// Integer division drops partial hours, e.g. a raw offset of +5:30 gives "GMT+5", -3:30
		// gives "GMT-3" and zero gives "GMT0".
		long hoursOffset = tzFixed.getRawOffset() / DateUtils.HOUR_IN_MILLIS;
		String id = String.format("GMT%s%s", hoursOffset > 0 ? "+" : "", hoursOffset);
		return TimeZone.getTimeZone(id);
	}

	public long getTimeInMillisFromString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Falls back to the real instant if the printed fields fail to parse.
		long total = getTimeInMillis();
		try {
			Date date = sdf.parse(toString());
			total = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return total;
	}

	public static long getTimeInMillisFromString(String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		// An unparsable string gives the present time.
		long total = System.currentTimeMillis();
		try {
			Date date = sdf.parse(dateString);
			total = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return total;
	}

	protected static TimeZone getSelectedTimezone() {
		// Uses a fixed whole-hour zone when daylight time is switched off or the preferred zone is
		// in the Russian table. Otherwise it returns the preferred zone itself, with its own
		// daylight rules.
		if (!MainPrefs.getUseDST() || TimeZonesRu.isRussianTimezone()) {
			long hoursOffset = MainPrefs.getTimeZoneFixed().getRawOffset() / DateUtils.HOUR_IN_MILLIS;
			String id = String.format("GMT%s%s", hoursOffset > 0 ? "+" : "", hoursOffset);
			return TimeZone.getTimeZone(id);
		} else {
			return MainPrefs.getTimeZone();
		}
	}

}
