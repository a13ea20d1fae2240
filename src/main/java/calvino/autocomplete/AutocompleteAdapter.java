/*
 * Supplies city suggestions to a list view such as an autocomplete field. Each row shows a city's
 * name, its coordinates, and its country and region. The rows come from mCitiesDataFiltered, which
 * AutocompleteFilter replaces or clears when it publishes results. Count, item lookup and row
 * binding all read that same list. The filter is created on the first request and then reused.
 */
package calvino.autocomplete;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.elsatec.tsa2016lite.R;

public class AutocompleteAdapter extends BaseAdapter implements Filterable {

	/**
	 * Holds the three text views of a row so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		public TextView cityTextView;
		public TextView coordinatesTextView;
		public TextView countryAndRegionTextView;
	}

	private final Activity mContext;
	private Filter mFilter;
	/**
	 * Starts empty. A filter pass with results replaces it with its own result list, and every
	 * publish first clears it in place.
	 */
	private List<CityData> mCitiesDataFiltered;

	public List<CityData> getCitiesDataFiltered() {
		return mCitiesDataFiltered;
	}

	public void setCitiesDataFiltered(List<CityData> citiesDataFiltered) {
		this.mCitiesDataFiltered = citiesDataFiltered;
	}

	public AutocompleteAdapter(Activity context) {
		mContext = context;
		setCitiesDataFiltered(new ArrayList<CityData>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// reuse views
		if (view == null) {

			LayoutInflater inflater = mContext.getLayoutInflater();
			// Inflated with attachToRoot false so the list view can attach the row itself.
			view = inflater.inflate(R.layout.layout_autocomplete_listitem, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.cityTextView = (TextView) view.findViewById(R.id.txt_auto_city);
			viewHolder.coordinatesTextView = (TextView) view.findViewById(R.id.txt_auto_coordinates);
			viewHolder.countryAndRegionTextView = (TextView) view.findViewById(R.id.txt_auto_country_region);
			view.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) view.getTag();
		// The position indexes the current filtered list, and getCount bounds it.
		holder.cityTextView.setText(getCitiesDataFiltered().get(position).getName());
		holder.coordinatesTextView.setText(getCitiesDataFiltered().get(position).formatCoordinates());
		holder.countryAndRegionTextView.setText(getCitiesDataFiltered().get(position).formatCountryAndRegion());

		return view;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so the filter's per-letter city cache survives between
		// keystrokes.
		if (mFilter == null) {
			mFilter = new AutocompleteFilter(this);
		}
		return mFilter;
	}

	@Override
	public int getCount() {
		return getCitiesDataFiltered().size();
	}

	@Override
	public Object getItem(int position) {
		return getCitiesDataFiltered().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position serves as the id.
		return position;
	}

}
