/*
 * Supplies time zone rows to a single-choice list in two forms. The short form holds the current
 * zone, then the recently applied zones read from a comma-separated preference. The full form
 * holds an automatic row, then every id of R.array.timezone_values with the label at the same
 * index of R.array.timezone_labels, then the current zone if the array lacks it. Apart from the
 * automatic row, rows enter only through addRow, which skips nulls and ids already present, so
 * each zone appears once. saveRecentTimezone moves a zone to the front of the stored list, which
 * the next showInitialTimezones reads back.
 */
package calvino.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.elsatec.tsa2016lite.R;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

/**
 * Time zone rows for a single-choice dialog: first the current zone and the recently applied
 * ones, then, on request, the automatic row and every zone of the timezone arrays.
 */
public class TimezoneAdapterFixed extends BaseAdapter {

	private static final String KEY_RECENT_TIMEZONES = "prefs_recent_timezones";

	public static class TimezoneRowFixed {
		public final String mId;
		public final String mDisplayName;

		public TimezoneRowFixed(String id, String displayName) {
			mId = id;
			mDisplayName = displayName;
		}

		@Override
		public String toString() {
			// Compared by reference, so only a row built with the MainPrefs.AUTO constant itself
			// is shown bare, without the UTC prefix.
			if (mDisplayName == MainPrefs.AUTO)
				return mDisplayName;
			return String.format("(UTC%s) %s", FormatUtils.getUTCOffset(mId), mDisplayName);
		}
	}

	private final Context mContext;
	private final String[] mIds;
	private final String[] mLabels;
	private final List<TimezoneRowFixed> mRows = new ArrayList<TimezoneRowFixed>();
	private String mCurrentTimezone;

	public TimezoneAdapterFixed(Context context, String currentZoneId) {
		mContext = context;
		mIds = context.getResources().getStringArray(R.array.timezone_values);
		mLabels = context.getResources().getStringArray(R.array.timezone_labels);
		mCurrentTimezone = currentZoneId;
		// No observer can be registered before construction ends, so nothing needs notifying yet.
		showInitialTimezones(false);
	}

	public void showInitialTimezones(boolean notify) {
		mRows.clear();
		addRow(mCurrentTimezone);
		for (String id : getRecentTimezones())
			addRow(id);
		if (notify)
			notifyDataSetChanged();
	}

	public void showAllTimezones() {
		mRows.clear();
		// The automatic row carries the current zone's id, but getRowById skips it, so the current
		// zone still gets its own labelled row.
		mRows.add(new TimezoneRowFixed(mCurrentTimezone, MainPrefs.AUTO));
		for (String id : mIds)
			addRow(id);
		// Adds the current zone at the end only when the arrays don't hold it; otherwise
		// getRowById finds it and addRow returns early.
		addRow(mCurrentTimezone);
		notifyDataSetChanged();
	}

	public void setCurrentTimezone(String id) {
		mCurrentTimezone = id;
	}

	public void saveRecentTimezone(String id) {
		List<String> recent = getRecentTimezones();
		// Removing first keeps each id once: with "A,B,C" stored, saving B stores "B,A,C".
		recent.remove(id);
		recent.add(0, id);
		StringBuilder sb = new StringBuilder();
		for (String zone : recent)
			sb.append(sb.length() == 0 ? "" : ",").append(zone);
		MainPrefs.getPrefs().edit().putString(KEY_RECENT_TIMEZONES, sb.toString()).commit();
	}

	/**
	 * The row of that zone in the list as it stands, the automatic row aside; -1 when absent.
	 */
	public int getRowById(String id) {
		for (int i = 0; i < mRows.size(); i++) {
			TimezoneRowFixed row = mRows.get(i);
			if (row.mDisplayName != MainPrefs.AUTO && row.mId.equals(id))
				return i;
		}
		return -1;
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public TimezoneRowFixed getItem(int position) {
		return mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null)
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_timezones_list, parent, false);
		view.setText(getItem(position).toString());
		return view;
	}

	private void addRow(String id) {
		if (id == null || getRowById(id) != -1)
			return;
		String label = id;
		// The loop has no break, so if an id appears twice in the array, the label of its last
		// match wins.
		for (int i = 0; i < mIds.length; i++) {
			if (mIds[i].equals(id))
				label = mLabels[i];
		}
		mRows.add(new TimezoneRowFixed(id, label));
	}

	private List<String> getRecentTimezones() {
		SharedPreferences prefs = MainPrefs.getPrefs();
		List<String> recent = new ArrayList<String>();
		// An unset preference gives "", whose split yields one empty string; the length check
		// drops it, leaving an empty list.
		for (String id : prefs.getString(KEY_RECENT_TIMEZONES, "").split(","))
			if (id.length() != 0)
				recent.add(id);
		return recent;
	}
}
