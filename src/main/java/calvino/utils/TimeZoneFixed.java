package calvino.utils;

import java.util.Date;
import java.util.TimeZone;

/**
 * A time zone with the Russian zones fixed: for a zone that TimeZonesRu lists, the raw offset is
 * TimeZonesRu's and there is no daylight time.
 */
public class TimeZoneFixed {

	private final TimeZone mTimeZone;
	private final int mRussianOffset;

	protected TimeZoneFixed(TimeZone timeZone) {
		mTimeZone = timeZone;
		mRussianOffset = TimeZonesRu.getRussianTimezoneOffset(timeZone.getID());
	}

	public static TimeZoneFixed getTimeZone(String id) {
		return new TimeZoneFixed(TimeZone.getTimeZone(id));
	}

	public int getRawOffset() {
		return mRussianOffset != 0 ? mRussianOffset : mTimeZone.getRawOffset();
	}

	public boolean inDaylightTime(Date date) {
		return mRussianOffset == 0 && mTimeZone.inDaylightTime(date);
	}

	/**
	 * The raw offset, plus the zone's daylight saving only when useDst is set and the moment is in
	 * daylight time.
	 */
	public int getOffset(long millis, boolean useDst) {
		int offset = getRawOffset();
		if (useDst && inDaylightTime(new Date(millis)))
			offset += mTimeZone.getDSTSavings();
		return offset;
	}
}
