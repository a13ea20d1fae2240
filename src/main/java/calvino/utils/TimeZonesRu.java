/*
 * Recognizes a fixed list of time zone IDs and maps each to a whole-hour offset. A zone counts as
 * Russian when its lookup gives a nonzero offset.
 */
package calvino.utils;

import java.util.TimeZone;

import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

public class TimeZonesRu {

	private static final int HOUR_IN_MILLIS = 1000 * 60 * 60;

	/**
	 * Pairs of zone ID and offset in hours. The hours are parsed on each lookup.
	 */
	private static final String[][] RU_ZONES = { { "Asia/Anadyr", "12" },
			{ "Asia/Irkutsk", "8" },
			{ "Asia/Kamchatka", "12" },
			{ "Asia/Khandyga", "9" },
			{ "Asia/Krasnoyarsk", "7" },
			{ "Asia/Magadan", "10" },
			{ "Asia/Novokuznetsk", "7" },
			{ "Asia/Novosibirsk", "6" },
			{ "Asia/Omsk", "6" },
			{ "Asia/Sakhalin", "11" },
			{ "Asia/Ust-Nera", "10" },
			{ "Asia/Vladivostok", "10" },
			{ "Asia/Yakutsk", "9" },
			{ "Asia/Yekaterinburg", "5" },
			{ "Europe/Kaliningrad", "2" },
			{ "Europe/Moscow", "3" },
			{ "Europe/Samara", "4" },
			{ "Europe/Simferopol", "3" },
			{ "Europe/Volgograd", "3" }
	};

	public static int getRussianTimezoneOffset(String timezone) {

		if (timezone != null) {

			for (String[] tz : RU_ZONES) {

				// IDs match ignoring case, and null or unlisted IDs give zero, e.g.
				// "Europe/Moscow" gives 3 × 3600000 = 10800000.
				if (tz[0].equalsIgnoreCase(timezone)) {

					return HOUR_IN_MILLIS * Integer.parseInt(tz[1]);
				}
			}
		}
		return 0;
	}

	/**
	 * Checks the zone chosen in preferences, not the device zone.
	 */
	public static boolean isRussianTimezone() {

		return getRussianTimezoneOffset(MainPrefs.getTimeZone().getID()) != 0;
	}

	public static boolean isRussianTimezone(TimeZone tz) {

		return getRussianTimezoneOffset(tz.getID()) != 0;
	}

}
