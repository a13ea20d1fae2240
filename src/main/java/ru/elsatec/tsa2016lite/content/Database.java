/*
 * Reads a read-only SQLite database of astrological reference data and returns rows as JSON,
 * strings or hieroglyph and color pairs. instance() builds one shared object lazily, on a helper
 * from DatabaseHelperZIP, and every query runs on that helper's readable database. In time-keyed
 * tables each row starts at from_ts, and a lookup picks the newest row that starts at or before
 * the given moment. ID-keyed tables are looked up by _id. Most public fetch methods only choose
 * the table, and for time lookups the time zone, then call the protected fetch*FromTS and
 * fetch*ByID helpers, which log and return null when the stored text is not valid JSON.
 */
package ru.elsatec.tsa2016lite.content;

import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.util.Pair;
import android.util.SparseArray;

import calvino.utils.SelectedTimeZoneCalendar;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import mediarium.app.Application;
import mediarium.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.elsatec.tsa2016lite.utils.DateTime;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

public class Database {
	private final static String TAG = Database.class.getSimpleName();
	private final static String DB_NAME = ContentManager.DB_NAME;

	private final static String FLD_COLOR = "color";
	private final static String FLD_ID = "_id";
	private final static String FLD_FROM_TS = "from_ts";
	private final static String FLD_FROM_TS2 = "from_ts2";
	private final static String FLD_VALUE = "value";
	private final static String FLD_TYPE = "type";

	private final static String TBL_STARS_YEAR = "stars_year";
	private final static String TBL_STARS_MONTH = "stars_month";
	private final static String TBL_STARS_DAY = "stars_day";
	private final static String TBL_STARS_HOUR = "stars_hour";
	private final static String TBL_HIEROGLYPHS = "hieroglyphs";
	private final static String TBL_BA_ZI_YEAR_MONTH = "ba_zi_year_month";
	private final static String TBL_BA_ZI_DAY_HOUR = "ba_zi_day_hour";
	private final static int DB_VERSION = 1;
	private static Database mInstance;

	private static final String TBL_ZAN_CHU = "zan_chu";
	private static final String TBL_ZAN_CHU_ELEMENTS = "zan_chu_elements";

	private static final String TBL_MOON_DAYS = "moon_days";
	private static final String TBL_MOON_STAYS = "moon_stays";

	private static final String TBL_MISFORTUNES = "misfortunes";

	private static final String TBL_CHI = "chi";

	private static final String TBL_COLLISIONS = "collisions";
	private static final String TBL_COLLISIONS_DESC = "collisions_desc";

	/**
	 * Builds the singleton once and returns it afterwards. Any exception from opening the database
	 * is swallowed, so this returns null and the next call tries again. The method lock stops two
	 * threads from building two instances.
	 */
	public static synchronized Database instance() {
		if (mInstance == null) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = DatabaseHelperZIP.factory(Application.context(), DB_NAME, DB_VERSION);
			} catch (Exception e) {
			}
			if (dbHelper != null) {
				mInstance = new Database(dbHelper);
			}
		}
		return mInstance;
	}

	/**
	 * Every query below runs on this helper's readable database.
	 */
	private final DatabaseHelper mHelper;

	protected Database(DatabaseHelper helper) {
		mHelper = helper;
	}

	/**
	 * Star rows are looked up by Beijing time. When the Beijing time preference is on, ts is used
	 * as given; otherwise it is first converted with toBeijingTZ.
	 */
	public JSONArray fetchStarOfYear(DateTime ts) {
		return fetchArrayFromTS(TBL_STARS_YEAR, MainPrefs.isBeijingTimeMode() ? ts : ts.toBeijingTZ());
	}

	/**
	 * Follows the same time-zone rule as fetchStarOfYear, but reads the month table.
	 */
	public JSONArray fetchStarOfMonth(DateTime ts) {
		return fetchArrayFromTS(TBL_STARS_MONTH, MainPrefs.isBeijingTimeMode() ? ts : ts.toBeijingTZ());
	}

	/**
	 * An id of zero or below gives null, because fetchObjectByID only queries positive ids.
	 */
	public JSONObject fetchStarOfHour(int id) {
		return fetchObjectByID(TBL_STARS_HOUR, id);
	}

	public JSONObject fetchStarOfDay(int id) {
		return fetchObjectByID(TBL_STARS_DAY, id);
	}

	/**
	 * Maps each row's _id to its value with the HTML markup rendered to plain text, paired with
	 * the color from Color.parseColor. A color string that Color.parseColor cannot parse makes it
	 * throw IllegalArgumentException.
	 */
	public SparseArray<Pair<String, Integer>> fetchAllHieroglyphs() {
		SparseArray<Pair<String, Integer>> sa = new SparseArray<Pair<String, Integer>>();
		Cursor cc = mHelper.getReadableDatabase().query(TBL_HIEROGLYPHS, new String[] { FLD_ID, FLD_VALUE, FLD_COLOR }, null, null, null, null, null, null);
		String html_str, color_str;
		while (cc.moveToNext()) {
			html_str = cc.getString(cc.getColumnIndexOrThrow(FLD_VALUE));
			color_str = cc.getString(cc.getColumnIndexOrThrow(FLD_COLOR));
			sa.put(cc.getInt(cc.getColumnIndexOrThrow(FLD_ID)), Pair.create(Html.fromHtml(html_str).toString(), Color.parseColor(color_str)));
		}
		cc.close();
		return sa;
	}

	/**
	 * Merges two rows into one object. The day/hour row is looked up with ts as given. The
	 * year/month row is looked up with ts shifted to Beijing time and then to local time. When
	 * both rows have a key, the year/month value wins. Any JSON error, or a missing row, yields
	 * null.
	 */
	public JSONObject fetchBaZi(DateTime ts) {
		JSONObject dayHour = null;
		try {
			dayHour = fetchBaZiFromTS(TBL_BA_ZI_DAY_HOUR, ts);
			JSONObject buff = fetchBaZiFromTS(TBL_BA_ZI_YEAR_MONTH, ts.toBeijingTZ().toLocalTime());
			if (dayHour == null || buff == null) {
				return null;
			}
			Iterator<?> it = buff.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				dayHour.put(key, buff.get(key));
			}
		} catch (JSONException e) {
			return null;
		}
		return dayHour;
	}

	/**
	 * Merges rows the same way as fetchBaZi(DateTime), and year/month keys still overwrite
	 * day/hour keys. For a day layout, the year/month row is looked up with ts moved only to local
	 * time, with no Beijing shift. The day/hour row always uses ts as given.
	 */
	public JSONObject fetchBaZi(DateTime ts, boolean isDayLayout) {
		JSONObject dayHour = null;
		try {
			dayHour = fetchBaZiFromTS(TBL_BA_ZI_DAY_HOUR, ts);
			JSONObject buff;
			if (isDayLayout) {
				buff = fetchBaZiFromTS(TBL_BA_ZI_YEAR_MONTH, ts.toLocalTime());
			} else {
				buff = fetchBaZiFromTS(TBL_BA_ZI_YEAR_MONTH, ts.toBeijingTZ().toLocalTime());
			}
			if (dayHour == null || buff == null) {
				return null;
			}
			Iterator<?> it = buff.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				dayHour.put(key, buff.get(key));
			}
		} catch (JSONException e) {
			return null;
		}
		return dayHour;
	}

	/**
	 * Each stars_month row adds its from_ts text and then its from_ts2 text, so the list holds two
	 * entries per row in the order the query returns them. An empty table gives an empty list.
	 */
	public ArrayList<String> fetchAllSeasonChanges() {
		ArrayList<String> seasons = new ArrayList<String>();
		String query = "select * from " + TBL_STARS_MONTH;
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(query, null);
		while (cursor.moveToNext() && !cursor.isAfterLast()) {
			seasons.add(cursor.getString(cursor.getColumnIndexOrThrow(FLD_FROM_TS)));
			seasons.add(cursor.getString(cursor.getColumnIndexOrThrow(FLD_FROM_TS2)));
		}
		cursor.close();
		return seasons;
	}

	/**
	 * Finds the first stars_month row whose from_ts is on or after the calendar date of ts;
	 * java.sql.Date.toString gives that date as yyyy-mm-dd. The stored text becomes a time in the
	 * selected zone. The result is kept only if it falls on the same year, month and day as ts;
	 * otherwise, or when no row matches, the method returns null. So a change that starts the day
	 * after ts yields null even though a row was found.
	 */
	public DateTime fetchSeasonChangeTimestamp(DateTime ts) {
		DateTime tsRes = null;
		Date tsDate = new Date(ts.getTimeInMillis());
		Cursor cc = mHelper.getReadableDatabase().query(TBL_STARS_MONTH, new String[] { FLD_FROM_TS }, FLD_FROM_TS + " >= date(?)",
		        new String[] { tsDate.toString() }, null, null, FLD_FROM_TS + " ASC", "1");
		if (cc.moveToFirst()) {
			String dbTS = cc.getString(cc.getColumnIndexOrThrow(FLD_FROM_TS));
			long resTS = SelectedTimeZoneCalendar.timeValueOf(dbTS, ts.getTimeInMillis());
			tsRes = new DateTime(resTS, true).toSelectedTZ();
			// проверяем на попадание в день (год-месяц-дата)
			if (!new mediarium.sql.Date(ts.getYear(), ts.getMonth(), ts.getDate())
			        .equals(new mediarium.sql.Date(tsRes.getYear(), tsRes.getMonth(), tsRes.getDate()))) {
				tsRes = null;
			}

		}
		cc.close();
		return tsRes;
	}

	/**
	 * Reads only the first row of the matching type, and its value must be a JSON array. With no
	 * row the result is null; with bad JSON it is also null and the error is logged.
	 */
	public JSONArray fetchAllCollisions(String type) {
		JSONArray res = null;
		Cursor cc = mHelper.getReadableDatabase().query(TBL_COLLISIONS, new String[] { FLD_VALUE }, FLD_TYPE + "=?", new String[] { type }, null, null, null, null);
		if (cc.moveToFirst()) {
			try {
				String json_str = cc.getString(cc.getColumnIndexOrThrow(FLD_VALUE));
				res = new JSONArray(json_str);
			} catch (JSONException e) {
				LogUtils.w(TAG, e);
			}
		}
		cc.close();
		return res;
	}

	/**
	 * Works like fetchAllCollisions, but parses the first matching collisions_desc row as a JSON
	 * object.
	 */
	public JSONObject fetchCollisionDesc(String type) {
		JSONObject res = null;
		Cursor cc = mHelper.getReadableDatabase().query(TBL_COLLISIONS_DESC, new String[] { FLD_VALUE }, FLD_TYPE + "=?", new String[] { type }, null, null,
		        null, null);
		if (cc.moveToFirst()) {
			try {
				String json_str = cc.getString(cc.getColumnIndexOrThrow(FLD_VALUE));
				res = new JSONObject(json_str);
			} catch (JSONException e) {
				LogUtils.w(TAG, e);
			}
		}
		cc.close();
		return res;
	}

	public JSONObject fetchZanChu(int id) {
		return fetchObjectByID(TBL_ZAN_CHU, id);
	}

	/**
	 * String lookups accept id 0, unlike the JSON lookups, because fetchStringByID queries any
	 * non-negative id.
	 */
	public String fetchZanChuElement(int id) {
		return fetchStringByID(TBL_ZAN_CHU_ELEMENTS, id);
	}

	public String fetchMoonDay(int id) {
		return fetchStringByID(TBL_MOON_DAYS, id);
	}

	public JSONObject fetchMoonStay(int id) {
		return fetchObjectByID(TBL_MOON_STAYS, id);
	}

	public JSONObject fetchMisfortune(int id) {
		return fetchObjectByID(TBL_MISFORTUNES, id);
	}

	public JSONObject fetchChi(int id) {
		return fetchObjectByID(TBL_CHI, id);
	}

	/**
	 * Returns the value of the newest row starting at or before timestamp, which is the row whose
	 * period contains it. With rows starting at A < B < C and a timestamp between B and C, the row
	 * at B is chosen. A timestamp earlier than every row gives null. The comparison goes through
	 * SQLite datetime(), so timestamp.toString() must give text it can parse.
	 */
	protected String fetchStringFromTS(String table, DateTime timestamp) {
		String res = null;
		Cursor cc = mHelper.getReadableDatabase().query(table, new String[] { FLD_VALUE }, FLD_FROM_TS + " <= datetime(?)", new String[] { timestamp.toString() },
		        null, null, FLD_FROM_TS + " DESC", "1");
		if (cc.moveToFirst()) {
			res = cc.getString(cc.getColumnIndexOrThrow(FLD_VALUE));
		}
		cc.close();
		return res;
	}

	/**
	 * A null timestamp skips the query and gives null. Text that is not a JSON array is logged and
	 * gives null.
	 */
	protected JSONArray fetchArrayFromTS(String table, DateTime timestamp) {
		JSONArray res = null;
		if (timestamp != null) {
			try {
				String string = fetchStringFromTS(table, timestamp);
				res = new JSONArray(string);
			} catch (JSONException e) {
				LogUtils.w(TAG, e);
			}
		}
		return res;
	}

	/**
	 * Follows the same rules as fetchArrayFromTS, but expects a JSON object.
	 */
	protected JSONObject fetchObjectFromTS(String table, DateTime timestamp) {
		JSONObject res = null;
		if (timestamp != null) {
			try {
				String string = fetchStringFromTS(table, timestamp);
				res = new JSONObject(string);
			} catch (JSONException e) {
				LogUtils.w(TAG, e);
			}
		}
		return res;
	}

	/**
	 * A negative id skips the query and gives null, and so does an id with no row. Id 0 is still
	 * queried.
	 */
	protected String fetchStringByID(String table, int id) {
		String res = null;
		if (id >= 0) {
			Cursor cc = mHelper.getReadableDatabase().query(table, new String[] { FLD_VALUE }, FLD_ID + " =?", new String[] { String.valueOf(id) }, null, null,
			        null, null);
			if (cc.moveToFirst()) {
				res = cc.getString(cc.getColumnIndexOrThrow(FLD_VALUE));
			}
			cc.close();
		}
		return res;
	}

	/**
	 * Requires an id above zero, so id 0 returns null here even though fetchStringByID would query
	 * it.
	 */
	protected JSONArray fetchArrayByID(String table, int id) {
		JSONArray res = null;
		if (id > 0) {
			try {
				String string = fetchStringByID(table, id);
				res = new JSONArray(string);
			} catch (JSONException e) {
				LogUtils.w(TAG, e);
			}
		}
		return res;
	}

	protected JSONObject fetchObjectByID(String table, int id) {
		JSONObject res = null;
		if (id > 0) {
			try {
				String string = fetchStringByID(table, id);
				res = new JSONObject(string);
			} catch (JSONException e) {
				LogUtils.w(TAG, e);
			}
		}
		return res;
	}

	/**
	 * Uses the same newest-row-at-or-before lookup as fetchStringFromTS, but lets a parse error
	 * escape as JSONException, which fetchBaZi turns into null. The finally block closes the
	 * cursor even when parsing throws.
	 */
	protected JSONObject fetchBaZiFromTS(String table, DateTime timestamp) throws JSONException {
		JSONObject res = null;
		Cursor cc = null;
		try {
			cc = mHelper.getReadableDatabase().query(table, new String[] { FLD_VALUE }, FLD_FROM_TS + " <= datetime(?)", new String[] { timestamp.toString() },
			        null, null, FLD_FROM_TS + " DESC", "1");
			if (cc.moveToFirst()) {
				String string = cc.getString(cc.getColumnIndexOrThrow(FLD_VALUE));
				res = new JSONObject(string);
			}
		} finally {
			if (cc != null)
				cc.close();
		}
		return res;
	}
}
