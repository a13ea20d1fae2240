/*
 * Static accessors for one private SharedPreferences file that holds the time mode, location, time
 * zone and DST settings. Each location and zone getter first checks the stored time mode, which is
 * Beijing mode when the key is absent. In Beijing mode, latitude and longitude come back null and
 * the zone is the fixed BEIJING_TIMEZONE; otherwise the stored values are parsed. The DST flag is
 * read once and then cached in a static field.
 */
package ru.elsatec.tsa2016lite.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import calvino.utils.TimeZoneFixed;

import java.util.TimeZone;

import mediarium.app.Application;

import ru.elsatec.tsa2016lite.R;

public final class MainPrefs {

    private static final String PREFS_NAME = "MainPrefs.Main";

    public static final String KEY_TIME_MODE = "prefs_time_mode";
    public static final String KEY_LATITUDE = "prefs_latitude";
    public static final String KEY_LONGITUDE = "prefs_longitude";
    public static final String KEY_TIMEZONE = "prefs_timezone";
    public static final String KEY_CITY_NAME = "prefs_city_name";
    public static final String KEY_ORIGINAL_TIMEZONE = "prefs_original_timezone";
    public static final String KEY_CURRENT_TIMESTAMP = "current_timestamp";
    public static final String KEY_USE_DST = "prefs_use_dst";

    public static final String KEY_MINGLI_ACCOUNT = "mingli_account";

    public static final String BEIJING_TIMEZONE = "Asia/Harbin";
    /**
     * Resolved when the class loads through Application.context(), so that context must be ready
     * before any MainPrefs member is first used.
     */
    public static final String AUTO = Application.context().getString(R.string.label_auto);

    // Modes
    public static int USE_BEIJING_TIME = 0; // default
    /**
     * Modes are stored as an int under KEY_TIME_MODE; a stored value other than 0 or 1 makes both
     * mode checks false, while the getters below still treat it as non-Beijing.
     */
    public static int USE_MEAN_SOLAR_TIME = 1;

    public static SharedPreferences getPrefs() {
        return getPrefs(Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(int mode) {
        return Application.context().getSharedPreferences(PREFS_NAME, mode);
    }

    private MainPrefs() {}

    public static boolean isBeijingTimeMode() {
        int mode = getPrefs().getInt(KEY_TIME_MODE, USE_BEIJING_TIME); // by default
        return mode == USE_BEIJING_TIME;
    }

    public static boolean isMeanSolarTimeMode() {
        int mode = getPrefs().getInt(KEY_TIME_MODE, USE_BEIJING_TIME); // by default
        return mode == USE_MEAN_SOLAR_TIME;
    }

    /**
     * Coordinates are stored as strings; the result is null in Beijing mode, when the key is
     * missing, or when the text fails to parse, e.g. "abc" throws NumberFormatException, which is
     * swallowed.
     */
    public static Double getLatitude() {
        Double latitude = null;
        if (!isBeijingTimeMode()) {
            try {
                String latitudeStr = getPrefs().getString(KEY_LATITUDE, null);
                if (latitudeStr != null) {
                    latitude = Double.parseDouble(latitudeStr);
                } else {
                    latitude = null;
                }
            } catch(NumberFormatException nfe) {
                /* nop */
            }
        }
        return latitude;
    }

    /**
     * Same rules as getLatitude, applied to KEY_LONGITUDE.
     */
    public static Double getLongitude() {
        Double longitude = null;
        if (!isBeijingTimeMode()) {
            try {
                String longitudeStr = getPrefs().getString(KEY_LONGITUDE, null);
                if (longitudeStr != null) {
                    longitude = Double.parseDouble(longitudeStr);
                } else {
                    longitude = null;
                }
            } catch(NumberFormatException nfe) {
                /* nop */
            }
        }
        return longitude;
    }

    public static TimeZoneFixed getTimeZoneFixed() {
        TimeZoneFixed timeZone;
        if (isBeijingTimeMode()) {
            timeZone = TimeZoneFixed.getTimeZone(BEIJING_TIMEZONE);
        } else {
            // With no stored zone, falls back to the device's current zone id.
            String timeZoneStr = getPrefs().getString(KEY_TIMEZONE, Time.getCurrentTimezone());
            timeZone = TimeZoneFixed.getTimeZone(timeZoneStr);
        }
        return timeZone;
    }

    public static TimeZone getTimeZone() {
        TimeZone timeZone;
        if (isBeijingTimeMode()) {
            timeZone = TimeZone.getTimeZone(BEIJING_TIMEZONE);
        } else {
            String timeZoneStr = getPrefs().getString(KEY_TIMEZONE, Time.getCurrentTimezone());
            // Per java.util.TimeZone, an unrecognised id yields GMT rather than an error.
            timeZone = TimeZone.getTimeZone(timeZoneStr);
        }
        return timeZone;
    }

    /**
     * Stays null until the first getUseDST call loads it.
     */
    private static Boolean mUseDST = null;

    public static Boolean getUseDST() {
        if (mUseDST == null) {
            // Defaults to true when the key is absent; after this first read, later changes to the
            // stored key are not seen.
            mUseDST = MainPrefs.getPrefs().getBoolean(MainPrefs.KEY_USE_DST, true); // default
        }
        return mUseDST;
    }

    /**
     * Updates only the in-memory cache; KEY_USE_DST in the preferences is not written.
     */
    public static void setUseDST(boolean value) {
        mUseDST = value;
    }
}
