/*
 * Collects string keys shared by the content code as constants; the private constructor keeps the
 * class from being instantiated.
 */
package ru.elsatec.tsa2016lite.content;

public final class SharedKeys {
	private SharedKeys() {
		/* hide initializer */
	}

	/* Keys for main options */
	public static final String KEY_STARS = "stars";
	public static final String KEY_STARS1 = "stars1";
	public static final String KEY_STARS2 = "stars2";
	public static final String KEY_HOUR_STARS = "hour_stars";

	public static final String KEY_ASSASSIN = "assassin";

	public static final String KEY_TOP = "top";
	public static final String KEY_BOTTOM = "bottom";
	public static final String KEY_DESC = "desc";

	/**
	 * The stored strings are "zv" and "nc", not the constant names, so lookups by these constants
	 * use those short values.
	 */
	public static final String KEY_DIZHI = "zv";
	public static final String KEY_TIANGAN = "nc";
	public static final String KEY_HOUR = "hour";
	public static final String KEY_DAY = "day";
	public static final String KEY_MONTH = "month";
	public static final String KEY_YEAR = "year";
	public static final String KEY_MOON = "moon";

	public static final String KEY_CHI = "chi";
	public static final String KEY_PLUS = "plus";
	public static final String KEY_MINUS = "minus";

	public static final String KEY_COLLISIONS = "collisions";
	public static final String KEY_MISFORTUNES = "misfortunes";

	public static final String KEY_STAY = "stay";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ZAN_CHU = "zan_chu";
	public static final String KEY_DIRECTION = "direction";

	/* Keys for collisions */
	public static final String KEY_COLLISION_HOUR_DAY = "hour_day";
	public static final String KEY_COLLISION_DAY_MONTH = "day_month";
	public static final String KEY_COLLISION_DAY_YEAR = "day_year";

	/**
	 * Groups the four time-unit keys in the order hour, day, month, year.
	 */
	public static final String[] ARR_OBJECT_KEYS = {KEY_HOUR, KEY_DAY, KEY_MONTH, KEY_YEAR};
}
