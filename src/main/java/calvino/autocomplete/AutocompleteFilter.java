/*
 * Filters city suggestions for AutocompleteAdapter as text is typed, and keeps a cache of all
 * cities that start with the current first letter. performFiltering reloads that cache from
 * AutocompleteDatabase only when the first letter changes. For two or more characters it then
 * picks up to seven cities whose lowercased names start with the text. publishResults hands the
 * result list to the adapter and keeps it for getCityData.
 */
package calvino.autocomplete;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.elsatec.tsa2016lite.ui.activity.PreferencesActivity;

public class AutocompleteFilter extends Filter {

	private final AutocompleteAdapter mAdapter;
	/**
	 * Cache of database rows for one first letter. The first letter of its first entry shows
	 * whether the cache still matches the text.
	 */
	private List<CityData> mCitiesData;
	/**
	 * One instance is reused for every pass, so each result overwrites the previous one.
	 */
	private final FilterResults mFilterResults;
	private List<CityData> mCitiesDataPopulate;

	/**
	 * Upper bound on suggestions returned for text of two or more characters.
	 */
	private final static int MAX_LIST = 7;
	private final Locale mLocale;

	public AutocompleteFilter(AutocompleteAdapter adapter) {
		mCitiesData = new ArrayList<CityData>();
		mFilterResults = new FilterResults();
		mAdapter = adapter;

		mLocale = Locale.getDefault();
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		
		String enteredText;
		// While an item is selected in preferences, or for a single letter, this returns null, and
		// publishResults then clears the list and invalidates the adapter.
		if(!PreferencesActivity.isItemSelected()){
			if (constraint != null) {
				enteredText = constraint.toString().trim();
				if (enteredText.length() == 0) {
					// Empty or blank text gives zero results, and publishResults then invalidates
					// the list.
					mFilterResults.values = "";
					mFilterResults.count = 0;
					return mFilterResults;
				} else {
					switch (enteredText.length()) {
					case 1: {
						// Refetches only when the cache is empty or holds a different initial,
						// e.g. typing "M" while the cache holds cities starting with "m" reuses
						// it.
						if (mCitiesData.size() == 0 || !enteredText.equalsIgnoreCase(mCitiesData.get(0).getName().substring(0, 1))) {
							mCitiesData = AutocompleteDatabase.instance().fetchCities(enteredText);
						}
						break;
					}
					default: {
						if (mCitiesData.size() == 0 || !enteredText.substring(0, 1).equalsIgnoreCase(mCitiesData.get(0).getName().substring(0, 1))) {
							// Longer text arriving with no cache, or with a cache of another letter,
							// fetches by its first letter only.
							mCitiesData = AutocompleteDatabase.instance().fetchCities(enteredText.substring(0, 1));
						}

						List<CityData> retList = new ArrayList<CityData>();
						// Both sides are lowercased with the locale captured at construction, so
						// "Mo" and "mo" both match "Moscow".
						enteredText = enteredText.toLowerCase(mLocale);
						for (CityData city : mCitiesData) {
							if (city.getName().toLowerCase(mLocale).startsWith(enteredText)) {
								retList.add(city);
								// Stops at seven matches, so the cache order decides which seven
								// are shown.
								if (retList.size() == MAX_LIST) {
									break;
								}
							}
						}
						mFilterResults.values = retList;
						mFilterResults.count = retList.size();

						return mFilterResults;
					}

					}
				}
			}

		}
		

		return null;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		mAdapter.getCitiesDataFiltered().clear();
		if (results != null) {
			if (results.count > 0) {
				// The cast relies on performFiltering putting a list into values whenever count is
				// above zero.
				mAdapter.setCitiesDataFiltered((ArrayList<CityData>) results.values);
				mCitiesDataPopulate = (ArrayList<CityData>) results.values;
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.notifyDataSetInvalidated();
			}

		} else {
			mAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Only valid after a pass with results has been published. The position refers to that last
	 * non-empty list.
	 */
	public CityData getCityData(int position) {
		return mCitiesDataPopulate.get(position);
	}

}
