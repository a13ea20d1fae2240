/*
 * Represents a calendar instant in the user's selected time zone. It steps that instant through
 * two-hour BaZi hours, days and months while clamping it to a fixed supported period. The stepping
 * helpers (add, addBaZiHours, addDstCheck) copy the value, move one field, and compare DST_OFFSET
 * before and after to detect daylight-saving shifts, while dstChangeDay classifies the current day
 * as a bit mask. Conversion methods move values between the Beijing zone, the preference-selected
 * zone and mean solar time, reading settings from MainPrefs. toDateString or toTimeString must run
 * before dateTimeInLimits, because they store the displayed period in the static
 * mCurrentPeriodLocal that it reads.
 */
package ru.elsatec.tsa2016lite.utils;

import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Pair;
import android.view.ViewGroup;

import calvino.utils.SelectedTimeZoneCalendar;
import calvino.utils.TimeZoneFixed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import mediarium.app.Application;

import ru.elsatec.tsa2016lite.MeApplication;
import ru.elsatec.tsa2016lite.R;
import ru.elsatec.tsa2016lite.ui.activity.MainActivity;
import ru.elsatec.tsa2016lite.ui.view.BaseContentLayout;
import ru.elsatec.tsa2016lite.ui.view.DayLayout;
import ru.elsatec.tsa2016lite.ui.view.HourLayout;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

public class DateTime extends SelectedTimeZoneCalendar {

	private static final long serialVersionUID = -5333722543292750607L;

	/**
	 * Lower bound of the supported range, built in GMT; checkLimits replaces earlier values with
	 * this very instance.
	 */
	public static final DateTime PERIOD_FROM_DATE = getPeriodFromDate();
	/**
	 * Two upper bounds: the true (BaZi-mode) variant ends one hour before the local variant's
	 * midnight. checkLimits tests against the local bound but returns the BaZi-mode bound.
	 */
	public static final DateTime PERIOD_UPTO_DATE = getPeriodUptoDate(true);
	public static final DateTime PERIOD_UPTO_DATE_LOCAL = getPeriodUptoDate(false);
	/**
	 * Maps each HOUR_OF_DAY value to the starting hour that factoryBaZi uses. It is read from
	 * resources at class load, and since the index runs from 0 to 23 it needs at least 24 entries.
	 */
	private static final int[] BAZI_HOURS = Application.context().getResources().getIntArray(R.array.bazi_hours);

	public static final long MILLIS_PER_HOUR = 1000*3600;
	public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR*24;
	/**
	 * Shared formatter. toDateString sets its zone, so toDayMonthString formats in whatever zone
	 * the last toDateString call left.
	 */
	private static final SimpleDateFormat mDateFormatter = 
			new SimpleDateFormat("d MMMM", Locale.getDefault());
	/**
	 * Last local period produced by toDateString or toTimeString. It is null until one of them
	 * runs, and dateTimeInLimits dereferences it.
	 */
	private static Pair<DateTime, DateTime> mCurrentPeriodLocal;
	
	/**
	 * Bit flags combined by dstChangeDay: CHANGE marks a transition day and COME or GONE gives its
	 * direction, so callers test them with a mask.
	 */
	public enum DstChangeDay {
		EQUAL(1),
		COME(2),
		GONE(4),
		CHANGE(8);
		
		private DstChangeDay(int value) {
			_value = value;
		}
		
		public int getValue() {
			return _value;
		}
		
		private int _value;
	}

	private DateTime() {}

	private DateTime(long millis) {
		super(millis);	
	}

	public DateTime(long millis, boolean toCurrentDate) {
		super(millis, toCurrentDate);
	}

	/**
	 * Takes the current time clamped to the supported period and moves it to the start of its BaZi
	 * hour through BAZI_HOURS. Minutes and seconds are zeroed, but milliseconds are left as they
	 * were.
	 */
	public static DateTime factoryBaZi() {
		DateTime dt = factory(System.currentTimeMillis(), true);
		dt.set(HOUR_OF_DAY, BAZI_HOURS[dt.get(HOUR_OF_DAY)]);
		dt.set(MINUTE, 0); 
		dt.set(SECOND, 0);
		return dt;
	}

	// Ищет BaZi-час, на который приходится переход на летнее/зимнее время
	public static Pair<DateTime, DateTime> getDstPeriod(DateTime datetime) {
		// Returns null unless getDstChangeHour finds a DST offset change in the first twelve hours
		// of the day. Otherwise it starts at 23:00 of the previous day and walks up to twelve BaZi
		// hours. Each start is converted to mean solar time, and addDstCheck's static flag detects
		// the hour whose span crosses the shift; the flag is cleared on entry and again before
		// returning a match.
		isDstTransition = false;
		if (getDstChangeHour(datetime) != 0) {
			DateTime dt = datetime.clone();
			dt.set(dt.getYear(), dt.getMonth(), dt.getDate(), 0, 0, 0);
			dt.add(HOUR_OF_DAY, -1);
			for (int i = 0; i < 12; ++i) {
				int hour = dt.get(HOUR_OF_DAY);
				// Hours 1 to 22 step two hours, while 0 and 23 step one. Apart from DST
				// adjustments, starting at 23:00 the walk visits 00:00, 01:00, 03:00, 05:00 and so
				// on.
				int addHour = (hour >= 1 && hour <= 22 ? 2 : 1);
				DateTime timeFrom = dt.toMeanSolarTime();
				DateTime timeUpto = addDstCheck(timeFrom, HOUR_OF_DAY, addHour);
				if (isDstTransition) {
					isDstTransition = false;
					return Pair.create(timeFrom, timeUpto);
				}
				dt = addBaZiHours(dt, HOUR_OF_DAY, addHour, true, true);
			}
		}
		return null;
	}

	/**
	 * Copies the wall-clock fields, not the instant, into a fresh instance in the selected zone.
	 * Milliseconds are set separately because the six-argument Calendar.set leaves MILLISECOND
	 * untouched.
	 */
	@Override
	public DateTime clone() {
		DateTime dateTime = new DateTime();
		dateTime.setSelectedTimeZone();
		dateTime.set(get(Calendar.YEAR), get(Calendar.MONTH), 
				get(Calendar.DAY_OF_MONTH), get(Calendar.HOUR_OF_DAY), 
				get(Calendar.MINUTE), get(Calendar.SECOND));
		dateTime.set(MILLISECOND, get(MILLISECOND));
		return dateTime;
	}
	
	/**
	 * Copies the instant, not the fields, into a zone chosen for the given mode, so the wall-clock
	 * reading can differ from this one.
	 */
	public DateTime clone(boolean isBaziMode) {
		DateTime dateTime = new DateTime();
		dateTime.setSelectedTimeZone(isBaziMode);
		dateTime.setTimeInMillis(getTimeInMillis());
		return dateTime;
	}

	/**
	 * Like clone() but keeps the moment in milliseconds rather than the local field values.
	 */
	public DateTime cloneWithMillis() {
		DateTime dateTime = new DateTime();
		dateTime.setSelectedTimeZone();
		dateTime.setTimeInMillis(getTimeInMillis());		
		return dateTime;
	}

	public static DateTime factory(long millis) {
		return factory(millis, true);
	}

	/**
	 * With fixByLimits the result may be one of the shared boundary constants, so mutating it
	 * would change those constants.
	 */
	public static DateTime factory(long millis, boolean fixByLimits) {
		DateTime dt = new DateTime(millis);
		if (fixByLimits)
			dt = dt.checkLimits();
		return dt;
	}

	/**
	 * Steps back one hour when the hour is 0 or 1 and two hours otherwise. Returns null when the
	 * step yields an equal value, as happens when clamping holds it at the lower bound.
	 */
	public DateTime getPrevHour() {
		int hour = getHours();
		DateTime dt = addBaZiHours(this, HOUR,
				-(hour < 2 || hour > 23 ? 1 : 2), true, true);	
		if (dt.equals(this))
			dt = null;
		return dt;
	}

	/**
	 * Steps forward two hours for hours 1 to 22 and one hour at 0 or 23. Returns null when the
	 * result equals this value, for example when it is clamped at the upper bound.
	 */
	public DateTime getNextHour() {
		int hour = getHours();
		DateTime dt = addBaZiHours(this, HOUR,
				(hour >= 1 && hour <= 22 ? 2 : 1), true, true);
		if (dt.equals(this))
			dt = null;	
		return dt;	
	}

	/**
	 * The DST-day flag describes the starting day and is taken before stepping. On an ordinary
	 * day, filterLimits rejects any result whose hour differs from this one; on a change day the
	 * shifted hour is kept.
	 */
	public DateTime getPrevDay() {	
		boolean isDstChangeDay = 
				(dstChangeDay(this) & DstChangeDay.CHANGE.getValue()) 
				== DstChangeDay.CHANGE.getValue();	
		DateTime dt = add(this, DAY_OF_YEAR, -1);
		if (dt.equals(this))
			dt = null;
		else
			dt = filterLimits(dt, isDstChangeDay);
		return dt;
	}

	public DateTime getNextDay() {
		boolean isDstChangeDay = 
				(dstChangeDay(this) & DstChangeDay.CHANGE.getValue()) 
				== DstChangeDay.CHANGE.getValue();
		DateTime dt = add(this, DAY_OF_YEAR, 1);
		if (dt.equals(this))
			dt = null;
		else
			dt = filterLimits(dt, isDstChangeDay);
		return dt;
	}

	/**
	 * Month steps follow the same null rules as day steps. Calendar.add on MONTH keeps the day of
	 * month when the target month has it and otherwise uses that month's last day.
	 */
	public DateTime getPrevMonth() {
		boolean isDstChangeDay = 
				(dstChangeDay(this) & DstChangeDay.CHANGE.getValue()) 
				== DstChangeDay.CHANGE.getValue();
		DateTime dt = add(this, MONTH, -1);
		if (dt.equals(this))
			dt = null;
		else
			dt = filterLimits(dt, isDstChangeDay);
		return dt;
	}

	/**
	 * Получить следующий месяц
	 * @return Месяц
	 */
	public DateTime getNextMonth() {
		boolean isDstChangeDay = 
				(dstChangeDay(this) & DstChangeDay.CHANGE.getValue()) 
				== DstChangeDay.CHANGE.getValue();
		DateTime dt = add(this, MONTH, 1);
		if (dt.equals(this))
			dt = null;
		else
			dt = filterLimits(dt, isDstChangeDay);
		return dt;
	}

	/**
	 * Получить первый и последний день месяца
	 * @return Первый и последний день месяца
	 */
	public Pair<DateTime, DateTime> getFirstAndLastDayOfMonth(){
		DateTime dtBegin;
		DateTime dtEnd;
		// Works in the device default zone via Calendar.getInstance and keeps this value's time of
		// day at both ends. For example, a February value in a leap year yields days 1 and 29.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(getTimeInMillis()));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		dtBegin = new DateTime(cal.getTime().getTime());
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		dtEnd = new DateTime(cal.getTime().getTime());
		return Pair.create(dtBegin, dtEnd);
	}

	public DateTime toSelectedTZ() {
		DateTime timestamp = null;

		// Outside Beijing mode, shifts the instant by the default zone's offset (with DST per
		// preference) minus the Beijing raw offset. For example, +3 h − 8 h = −5 h, so 12:00
		// becomes 07:00.
		if (!MainPrefs.isBeijingTimeMode()) {
			long millis = getTimeInMillis();
			TimeZoneFixed tzHarbin = TimeZoneFixed.getTimeZone(MainPrefs.BEIJING_TIMEZONE);
			millis -= tzHarbin.getRawOffset();

			TimeZoneFixed tz = TimeZoneFixed.getTimeZone(TimeZone.getDefault().getID());
			millis += tz.getOffset(millis, MainPrefs.getUseDST());

			timestamp = new DateTime(millis, true);
		} else {
			timestamp = clone();
		}
		return timestamp;
	}

	public DateTime toBeijingTZ() {
		DateTime timestamp = null;

		// The reverse shift: subtracts the saved zone's offset, with DST per the saved flag, and
		// adds the Beijing raw offset, then clamps through factory. The zone falls back to the
		// device's current zone when none is saved.
		if (!MainPrefs.isBeijingTimeMode()) {
			SharedPreferences prefs = MainPrefs.getPrefs();

			long millis = getTimeInMillis();

			TimeZoneFixed tz = TimeZoneFixed.getTimeZone(prefs.getString(
					MainPrefs.KEY_TIMEZONE, 
					Time.getCurrentTimezone()));		
			millis -= tz.getOffset(millis, prefs.getBoolean(
					MainPrefs.KEY_USE_DST, false));

			TimeZoneFixed tzHarbin = TimeZoneFixed.getTimeZone(MainPrefs.BEIJING_TIMEZONE);
			millis += tzHarbin.getRawOffset();

			timestamp = factory(millis);		
		} else {
			timestamp = clone();
		}
		return timestamp;
	}

	public DateTime toLocalTime() {
		return toLocalTimePeriod().first;
	}

	/**
	 * The period starts at this value, or at its mean solar equivalent in mean-solar mode. The end
	 * is one or two hours later by getNextHour's rule, with the step size taken from this value's
	 * hour, and add clamps it to the supported period.
	 */
	public Pair<DateTime, DateTime> toLocalTimePeriod() {
		Pair<DateTime,DateTime> res;
		int hour = getHours();
		int addHour = (hour >= 1 && hour <= 22 ? 2 : 1);
		if (MainPrefs.isMeanSolarTimeMode()) {
			DateTime timeFrom = toMeanSolarTime();
			res = Pair.create(timeFrom, add(timeFrom, HOUR, addHour, false));
		} else {
			DateTime timeFrom = clone();
			res = Pair.create(timeFrom, add(timeFrom, HOUR, addHour, false));
		}
		return res;
	}

	public String toDateString() {
		Pair<DateTime,DateTime> p = toLocalTimePeriod();
		DateTime timeFrom = p.first;
		DateTime timeUpto = p.second;
		// The formatter is shared, so its zone is set to this value's zone before each use.
		mDateFormatter.setTimeZone(getTimeZone());

		String ret = String.format("%s, %02d:%02d — %02d:%02d",	
				mDateFormatter.format(new Date(p.first
						.getTimeInMillis())),
				timeFrom.get(Calendar.HOUR_OF_DAY),
				timeFrom.get(Calendar.MINUTE),
				timeUpto.get(Calendar.HOUR_OF_DAY),
				timeUpto.get(Calendar.MINUTE));

		// Side effects of formatting: the period end is persisted and the whole period is kept for
		// dateTimeInLimits.
		saveCurrentTimestamp(timeUpto);
		mCurrentPeriodLocal = p;
		
		return ret;
	}

	private void saveCurrentTimestamp(DateTime datetime) {
		SharedPreferences.Editor editor = MainPrefs.getPrefs().edit();
		editor.putLong(MainPrefs.KEY_CURRENT_TIMESTAMP,
				datetime.getTimeInMillis());
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}

	/**
	 * Stores nothing and formats in the zone the last toDateString call set on the shared
	 * formatter.
	 */
	public String toDayMonthString() {
		Pair<DateTime,DateTime> p = toLocalTimePeriod();
		return mDateFormatter.format(new Date(p.first.
						getTimeInMillis()));
	}

	public String toTimeString() {
		Pair<DateTime,DateTime> p = toLocalTimePeriod();
		DateTime timeFrom = p.first;
		DateTime timeUpto = p.second;
		String ret = String.format("%02d:%02d — %02d:%02d",
				timeFrom.get(Calendar.HOUR_OF_DAY),
				timeFrom.get(Calendar.MINUTE),
				timeUpto.get(Calendar.HOUR_OF_DAY),
				timeUpto.get(Calendar.MINUTE));
		// Records the period for dateTimeInLimits but, unlike toDateString, does not persist the
		// end timestamp.
		mCurrentPeriodLocal = p;
		return ret;
	}

	/**
	 * Takes midnight of dt's day and adds 24 hours. Landing at 01:00 means a 23-hour day (COME),
	 * landing at 23:00 means a 25-hour day (GONE), and anything else means EQUAL. With DST
	 * disabled in preferences the result is always EQUAL.
	 */
	public static int dstChangeDay(DateTime dt) {
		int ret = DstChangeDay.EQUAL.getValue();
		if (!MainPrefs.getUseDST())
			ret = DstChangeDay.EQUAL.getValue();
		else {
			DateTime next = dt.clone();
			next.set(next.getYear(), next.getMonth(), next.getDate(), 0, 0, 0);
			next.add(HOUR_OF_DAY, 24);
			if (next.getHours() == 1)
				ret = DstChangeDay.CHANGE.getValue() | DstChangeDay.COME.getValue();
			else if (next.getHours() == 23)
				ret = DstChangeDay.CHANGE.getValue() | DstChangeDay.GONE.getValue();
		}
		return ret;
	}

	/**
	 * The month is printed one-based, so MONTH 2 with DATE 7 prints as -03-07.
	 */
	public static String calToString(Calendar cal) {
		return String.format("%d-%02d-%02d %02d:%02d:%02d",
				cal.get(Calendar.YEAR),
				(cal.get(Calendar.MONTH) + 1),
				cal.get(Calendar.DATE),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));
	}

	/**
	 * True when at least one display unit, an hour for HourLayout or a day for DayLayout,
	 * separates the shown period from the bound in the slide direction. A null or other layout, or
	 * another direction, gives false.
	 */
	public static boolean dateTimeInLimits(BaseContentLayout.SlideViewDirection dir) {
		boolean ret = false;
		ViewGroup layout = MainActivity.getCurrentLayout();
		if (layout != null) {
			long diff = 0;
			if (dir == BaseContentLayout.SlideViewDirection.SLIDE_RIGHT)
				diff = 
				Math.abs(mCurrentPeriodLocal.first.getTimeInMillisFromString() -
						PERIOD_FROM_DATE.getTimeInMillisFromString());
			else if (dir == BaseContentLayout.SlideViewDirection.SLIDE_LEFT)
				diff = 
				Math.abs(mCurrentPeriodLocal.second.getTimeInMillisFromString() -
						PERIOD_UPTO_DATE_LOCAL.getTimeInMillisFromString());
			
			if (layout instanceof HourLayout) {
				ret = diff >= MILLIS_PER_HOUR;
			} else if (layout instanceof DayLayout) {
				ret = diff >= MILLIS_PER_DAY;
			}
		}
		return ret;
	}

	/**
	 * Values after the local upper bound are replaced with the BaZi-mode bound, and the shared
	 * constant itself is returned.
	 */
	private DateTime checkLimits() {
		DateTime ret = this;
		if (before(PERIOD_FROM_DATE))
			ret = PERIOD_FROM_DATE;
		else if (after(PERIOD_UPTO_DATE_LOCAL))
			ret = PERIOD_UPTO_DATE;
		return ret;
	}

	private static DateTime add(DateTime dt, int field, int value) {
		return add(dt, field, value, true);
	}

	/**
	 * Steps a millisecond copy. On a DST-end day, when this forward step matches the application's
	 * cached DST period, it first moves back an hour if that keeps the hour of day, which selects
	 * the earlier pass through a repeated hour.
	 */
	private static DateTime add(DateTime dt, int field, int value, boolean setFix) {
		DateTime future = dt.cloneWithMillis();
		int hour = future.get(HOUR_OF_DAY);
		if (value > 0 && 
				(dstChangeDay(dt) & DstChangeDay.GONE.getValue()) 
				== DstChangeDay.GONE.getValue() && 
				isDstChangePeriod(dt, value)) {
			future.add(HOUR_OF_DAY, -1);
			if (future.get(HOUR_OF_DAY) != hour)
				future.add(HOUR_OF_DAY, 1);
		}
		int prevDstOffset = future.get(DST_OFFSET);
		future.add(field, value);
		int nextDstOffset = future.get(DST_OFFSET);

		boolean changeTz = MainPrefs.getTimeZone().inDaylightTime(new Date(dt.getTimeInMillis()))
				^ MainPrefs.getTimeZoneFixed().inDaylightTime(new Date(dt.getTimeInMillis()));

		// && binds tighter than |, so the one-hour correction for a changed DST_OFFSET runs for
		// any field when DST is disabled. When DST is enabled, it runs only for fields other than
		// DAY_OF_YEAR and MONTH, and only if the preferred zone and its fixed variant disagree
		// about daylight time.
		if (!MainPrefs.getUseDST() | 
				changeTz && field != Calendar.DAY_OF_YEAR && field != Calendar.MONTH) { 
			if (prevDstOffset < nextDstOffset) {
				future.add(HOUR_OF_DAY, -1);
			} else if (prevDstOffset > nextDstOffset) {
				future.add(HOUR_OF_DAY, 1);
			}
		}
		return future.checkLimits();
	}

	/**
	 * Static result flag of addDstCheck, read by getDstPeriod; it is shared by all instances, so
	 * any call between the two overwrites it.
	 */
	private static boolean isDstTransition = false;
	/**
	 * Like add but without clamping or offset correction. It only steps the field and records in
	 * isDstTransition whether DST_OFFSET differs across the step.
	 */
	private static DateTime addDstCheck(DateTime dt, int field, int value) {
		DateTime future = dt.cloneWithMillis();
		int hour = future.get(HOUR_OF_DAY);
		if (value > 0 &&
				(dstChangeDay(dt) & DstChangeDay.GONE.getValue())
				== DstChangeDay.GONE.getValue()) {
			future.add(HOUR_OF_DAY, -1);				
			if (future.get(HOUR_OF_DAY) != hour)
				future.add(HOUR_OF_DAY, 1);
		} 
		int prevDstOffset = future.get(DST_OFFSET);
		future.add(field, value);
		int nextDstOffset = future.get(DST_OFFSET);
		isDstTransition = prevDstOffset != nextDstOffset;
		return future;
	}

	/**
	 * Copies by fields and steps, then steps again if the hour of day did not change, which
	 * happens at a repeated DST hour. If the offset changed, hour-like steps give back one hour on
	 * a COME day or add one on a GONE day, signed by direction. Forward steps then try one more
	 * hour and keep it only when the hour of day stays the same.
	 */
	private static DateTime addBaZiHours(DateTime dt, int field, int value, 
			boolean setFix, boolean switchDst) {
		DateTime future = dt.clone();
		int hour = future.get(HOUR_OF_DAY);
		int prevDstOffset = future.get(DST_OFFSET);
		future.add(field, value);
		int nextDstOffset = future.get(DST_OFFSET);
		int hour2 = future.get(HOUR_OF_DAY);
		if (hour == hour2) {
			future.add(field, value);
			nextDstOffset = future.get(DST_OFFSET);
		}
		if (prevDstOffset != nextDstOffset && hour != hour2) {
			if (field != Calendar.DAY_OF_YEAR && field != Calendar.MONTH) {
				if ((dstChangeDay(dt) & DstChangeDay.COME.getValue())
						== DstChangeDay.COME.getValue())
					future.add(HOUR_OF_DAY, value > 0 ? -1 : 1);
				else if ((dstChangeDay(dt) & DstChangeDay.GONE.getValue()) 
						== DstChangeDay.GONE.getValue())
					future.add(HOUR_OF_DAY, value > 0 ? 1 : -1);
			} 
		}
		if (value > 0) {
			hour2 = future.get(HOUR_OF_DAY);
			future.add(HOUR_OF_DAY, 1);
			int hour3 = future.get(HOUR_OF_DAY);
			if (hour2 != hour3)
				future.add(HOUR_OF_DAY, -1);
		}
		return future.checkLimits();		
	}

	/**
	 * The flag describes the starting day, not the target, so a changed hour from clamping or
	 * correction on an ordinary day yields null.
	 */
	private DateTime filterLimits(DateTime dt, boolean isDstChangeDay) {
		DateTime ret = dt;
		if (!isDstChangeDay && ret.getHours() != getHours()) 
			ret = null;
		return ret;
	}

	/**
	 * True only when a cached DST period exists and stepping datetime forward by value hours
	 * reproduces exactly that period's start and end. The step uses the same repeated-hour
	 * adjustment as add.
	 */
	private static boolean isDstChangePeriod(DateTime datetime, int value) {
		Pair<DateTime, DateTime> p = MeApplication.instance().getDstPeriod();
		boolean ret = false;
		if (p != null) {
			DateTime future = datetime.cloneWithMillis();
			int hour = future.get(HOUR_OF_DAY);
			if (value > 0 && 
					(dstChangeDay(future) & DstChangeDay.GONE.getValue()) 
					== DstChangeDay.GONE.getValue()) {
				future.add(HOUR_OF_DAY, -1);
				if (future.get(HOUR_OF_DAY) != hour)
					future.add(HOUR_OF_DAY, 1);
			}
			future.add(HOUR_OF_DAY, value);
			ret = p.first.equals(datetime) && p.second.equals(future);
		}
		return ret;		
	}

	/**
	 * Returns the first hour, from 1 to 12, at which adding one hour from midnight changes
	 * DST_OFFSET. Returns 0 when none of the first twelve hours changes, so transitions later in
	 * the day are not found.
	 */
	private static int getDstChangeHour(DateTime datetime) {
		DateTime dt = datetime.clone();
		dt.set(HOUR_OF_DAY, 0);
		dt.set(MINUTE, 0);
		dt.set(SECOND, 0);
		dt.set(MILLISECOND, 0);

		for (int hour=1; hour<=12; ++hour) {
			int prevDstOffset = dt.get(DST_OFFSET);
			dt.add(HOUR_OF_DAY, 1);
			int nextDstOffset = dt.get(DST_OFFSET);
			if (prevDstOffset != nextDstOffset)
				return hour;
		}
		return 0;
	}

	// Перевести на среднее солнечное время
	private DateTime toMeanSolarTime() {
		SharedPreferences prefs = MainPrefs.getPrefs();
		String longitude = prefs.getString(
				MainPrefs.KEY_LONGITUDE, null);
		String timezone = prefs.getString(MainPrefs.KEY_TIMEZONE, 
				Time.getCurrentTimezone());
		// Without a saved longitude it uses a fixed longitude together with the Beijing zone,
		// ignoring any saved zone.
		if (longitude == null) {
			longitude = "120.0";
			timezone = MainPrefs.BEIJING_TIMEZONE;		
		}
		TimeZoneFixed tz = TimeZoneFixed.getTimeZone(timezone);
	    long offset = tz.getOffset(getTimeInMillis(), 
	    		prefs.getBoolean(MainPrefs.KEY_USE_DST, false));	
		int hour = getHours();

		// Integer division drops partial-hour offsets, so an offset of 5.5 hours counts as 5.
		offset /= MILLIS_PER_HOUR;
		// вычисляем в единицах по минутам
		float timeOffset = offset*60 - Float.valueOf(longitude) * 4;

		DateTime dt = clone();
		// clone copies fields, so the original hour is re-applied if the copy reads a different
		// hour of day.
		if (hour != dt.get(Calendar.HOUR_OF_DAY))
			dt.set(Calendar.HOUR_OF_DAY, hour);
		// floor keeps negative shifts consistent: −90 minutes becomes −2 hours and +30 minutes,
		// and Calendar leniency carries any overflow into neighbouring fields.
		dt.set(Calendar.HOUR, dt.get(Calendar.HOUR) + 
				(int)Math.floor(timeOffset / 60));
		dt.set(Calendar.MINUTE, dt.get(Calendar.MINUTE) + 
				(int)(timeOffset - Math.floor(timeOffset / 60) * 60));

		return dt;
	}

	private static DateTime getPeriodFromDate() {
		// Built in GMT so the bound is the same instant on every device, and the instance itself
		// also uses GMT.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.set(2016, 0, 1, 0, 0, 0);
		DateTime dt = new DateTime();
		dt.setTimeZone(TimeZone.getTimeZone("GMT"));
		dt.setTimeInMillis(cal.getTimeInMillis());
		return dt;
	}

	private static DateTime getPeriodUptoDate(boolean baziMode) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// The BaZi-mode bound ends one hour before the local bound's midnight.
		if (baziMode)
			cal.set(2016, 11, 31, 23, 0, 0);
		else
			cal.set(2017, 0, 1, 0, 0, 0);
		DateTime dt = new DateTime();
		dt.setTimeZone(TimeZone.getTimeZone("GMT"));
		dt.setTimeInMillis(cal.getTimeInMillis());
		return dt;
	}
}
