/*
 * Formatting helpers for time zone offsets and country names. They use the default locale and the
 * app's main preferences, both captured once when the class loads.
 */
package calvino.utils;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.Locale;

import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

public class FormatUtils {

	private static Locale locale = Locale.getDefault();
	private static String language = locale.getLanguage();
	private static SharedPreferences prefs = MainPrefs.getPrefs();

	public static String getUTCOffset(String timeZone) {
		TimeZoneFixed tz = TimeZoneFixed.getTimeZone(timeZone);
		long currTimestamp = prefs.getLong(MainPrefs.KEY_CURRENT_TIMESTAMP, System.currentTimeMillis());
		// The offset is taken at the timestamp saved in preferences, or at the present moment when
		// none is saved.
		int offset = tz.getOffset(currTimestamp, true);
		// Offset is in milliseconds, e.g. 19800000 gives "+05.30", -12600000 gives "-03.30" and 0
		// gives "+00.00".
		return String.format(locale, "%s%02d.%02d", offset >= 0 ? "+" : "-", Math.abs(offset) / DateUtils.HOUR_IN_MILLIS, (Math.abs(offset) / DateUtils.MINUTE_IN_MILLIS) % 60);
	}

	public static String getCountryNameFromCode(String cc) {
		// Display name of the country code, shown in the language captured at class load.
		Locale locale = new Locale(language, cc);
		return locale.getDisplayCountry();
	}

}
