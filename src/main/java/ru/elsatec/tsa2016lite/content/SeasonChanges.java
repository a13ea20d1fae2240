/*
 * Loads the season change dates once from the database into an ordered list and labels them with
 * names from the season_names array. It then answers which season a moment falls in and when the
 * next change comes. Each query calls getSeasonsForMonth for a previous, current and next entry
 * around the date's month, then compares the moment with the middle and next entries shifted by
 * adjustTime, so results follow the time mode preference at call time. A single lazily built
 * instance holds the list.
 */
package ru.elsatec.tsa2016lite.content;

import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import ru.elsatec.tsa2016lite.MeApplication;
import ru.elsatec.tsa2016lite.R;
import ru.elsatec.tsa2016lite.utils.DateTime;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

public class SeasonChanges {

	/**
	 * One change: time is the millis parsed from dateString, and name is a season_names entry or
	 * an empty string when none was assigned.
	 */
	private class SeasonsData {
		long time;
		String dateString;
		String name;
	}

	private final ArrayList<SeasonsData> mSeasonsData = new ArrayList<SeasonsData>();

	private static SeasonChanges mInstance;

	/**
	 * The first call builds the list from the database and app resources, so both must be ready;
	 * synchronized keeps two threads from building two instances.
	 */
	public static synchronized SeasonChanges instance() {
		if(mInstance == null) {
			mInstance = new SeasonChanges();
		}

		return mInstance;
	}


	private SeasonChanges() {
		initSeasonChanges();
	}

	public String getCurrentSeasonName() {
		final DateTime currentDateTime = MeApplication.instance().getTimestamp().toLocalTime();
		final long now = currentDateTime.getTimeInMillisFromString();
		String name = null;

		// now is read before this lookup, which can rewrite the date's year and month. Before the
		// middle change the previous name applies, from it through the next change the middle
		// name, after that the next name; with no entry for the month null is returned.
		final SeasonsData[] arr = getSeasonsForMonth(currentDateTime);
		if (arr != null && arr.length != 0) {
			if (now < adjustTime(arr[1].time)) {
				name = arr[0].name;
			} else if (now >= adjustTime(arr[1].time) && now <= adjustTime(arr[2].time) ) {
				name = arr[1].name;
			} else {
				name = arr[2].name;
			}
		}

		return name;
	}
	
	/**
	 * Returns the adjusted change whose day-of-month equals that of the given date, or null when
	 * none of the three matches or the month has no entry.
	 */
	public DateTime getCurrentSeasonDate(DateTime currentDateTime) {
		int day = currentDateTime.getDate();
		DateTime date = null;
		
		final SeasonsData[] arr = getSeasonsForMonth(currentDateTime);
		Log.d("getCurrentSeasonDate currentDateTime", currentDateTime.toString());
		if(arr == null){Log.e("seasons", "NULL"); return date;}
		for(int i=0; i< arr.length ; i++){
			if(day == (adjustDateTime( arr[i].time )).getDate()){
				date = adjustDateTime( arr[i].time );
				break;
			}
		}
		return date;
	}

	public DateTime getNextSeasonDate(DateTime currentDateTime) {
		final long now = currentDateTime.getTimeInMillisFromString();
		DateTime nextSeason = null;

		// Returns the adjusted middle change while it is ahead, the next change when now lies
		// between them, and null once both have passed or the month has no entry.
		final SeasonsData[] arr = getSeasonsForMonth(currentDateTime);
		if (arr != null && arr.length != 0) {
			if (now < adjustTime(arr[1].time)) {
				nextSeason = adjustDateTime(arr[1].time);
			} else if (now >= adjustTime(arr[1].time) && now <= adjustTime(arr[2].time)) {
				nextSeason = adjustDateTime(arr[2].time);
			}
		}

		return nextSeason;
	}

	public int getNextSeasonNumber(DateTime currentDateTime) {
		final long now = currentDateTime.getTimeInMillisFromString();
		int number = 0;

		// Same cases as getNextSeasonDate as a number: 1 for the middle change, 2 for the next, 0
		// otherwise.
		final SeasonsData[] arr = getSeasonsForMonth(currentDateTime);
		if (arr != null && arr.length != 0) {
			if (now < adjustTime(arr[1].time)) {
				number = 1;
			} else if (now >= adjustTime(arr[1].time) && now <= adjustTime(arr[2].time)) {
				number = 2;
			}
		}

		return number;
	}

	/**
	 * Finds the first entry with a neighbour on each side whose string contains "yyyy-MM" (for
	 * example "2016-03" for month index 2) and returns it with those neighbours, or null when there
	 * is none. Dates before 2016 are changed in place to January 2016.
	 */
	public SeasonsData[] getSeasonsForMonth(DateTime date) {
		if(date.getYear() < ContentManager.PERIOD_YEAR){
			date.set(Calendar.YEAR, ContentManager.PERIOD_YEAR);
			date.set(Calendar.MONTH, Calendar.JANUARY);
		}
		final String s = String.format("%d-%02d", date.getYear(), date.getMonth() + 1);
		SeasonsData[] arr = null;

		for (int i = 1; i < mSeasonsData.size() - 1; i++) {
			final SeasonsData data = mSeasonsData.get(i);
			if (data.dateString.contains(s)) {
				arr = new SeasonsData[] {mSeasonsData.get(i - 1), data, mSeasonsData.get(i + 1)};
				break;
			}
		}

		return arr;
	}

	private void initSeasonChanges() {
		final ArrayList<String> seasonChanges = Database.instance().fetchAllSeasonChanges();
		final ArrayList<String> names = new ArrayList<String>();
		final Resources resources = MeApplication.instance().getApplicationContext().getResources();
		final String[] namesList = resources.getStringArray(R.array.season_names);
		int i;
		for (i = 0; i < seasonChanges.size(); i++) {
			names.add("");
		}

		// when the start month is missing, no names are assigned
		int start = seasonChanges.size();
		final String startMonth = String.format("%d-%02d", ContentManager.PERIOD_YEAR, 2);
		for (i = 0; i < seasonChanges.size(); i++) {
			if (seasonChanges.get(i).indexOf(startMonth) != -1) {
				start = i;
				break;
			}
		}

		// Names go out in list order from start to the last entry; there the loop wraps once,
		// restarting at index 0 and stopping before start, with j recomputed from the entries
		// already named and the names left.
		i = start;
		int j = 0;
		int end = seasonChanges.size();
		while (i < end) {
			names.set(i, namesList[j]);

			if (i == seasonChanges.size() - 1 && end == seasonChanges.size()) {
				i = -1;
				j = seasonChanges.size() - start - (namesList.length - j);
				end = start;
			}

			i++;
			j++;
		}

		for (int k = 0; k < seasonChanges.size(); k++) {
			final SeasonsData data = new SeasonsData();
			data.time = DateTime.getTimeInMillisFromString(seasonChanges.get(k));
			data.dateString = seasonChanges.get(k);
			data.name = names.get(k);
			mSeasonsData.add(data);
		}
	}
	
	/**
	 * Outside Beijing time mode, shifts a time by the gap between UTC+8 and the chosen zone's
	 * offset at that instant: for a zone at UTC+3 the gap is 5 hours, so 18,000,000 ms are
	 * subtracted. In Beijing mode the time is unchanged.
	 */
	private long adjustTime(long timeInMillis) {
		long offset = 0;
		if (!MainPrefs.isBeijingTimeMode()) {
			offset = BEIJING_UTC_OFFSET - MainPrefs.getTimeZoneFixed().getOffset(timeInMillis, true);
		}

		return timeInMillis - offset;
	}

	private DateTime adjustDateTime(long timeInMillis) {
		return new DateTime(adjustTime(timeInMillis), false);
	}
	
	private final long BEIJING_UTC_OFFSET =  8L * 60L * 60L * 1000L;
}
