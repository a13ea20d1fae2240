/*
 * Opens the bundled autocomplete SQLite database through a lazily created singleton and looks up
 * cities whose names start with the entered text. fetchCities joins city names with their
 * coordinates and timezone, and with country and region names in English or Russian. It turns each
 * result row into a CityData.
 */
package calvino.autocomplete;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mediarium.app.Application;

import ru.elsatec.tsa2016lite.content.Database;
import ru.elsatec.tsa2016lite.content.DatabaseHelper;

public class AutocompleteDatabase extends Database {

	private static final String DB_NAME = "autocomplete_db.sqlite";
	private static final int DB_VERSION = 1;

	private final DatabaseHelper mHelper;
	private static AutocompleteDatabase mInstance;

	private Cursor cursor;

	protected AutocompleteDatabase(DatabaseHelper helper) {
		super(helper);
		mHelper = helper;
	}

	/**
	 * Synchronized so only one instance is built. If the helper cannot be created, the exception
	 * is swallowed and null is returned, and a later call tries again.
	 */
	public synchronized static AutocompleteDatabase instance() {
		if (mInstance == null) {
			DatabaseHelper helper = null;
			try {
				helper = DatabaseHelper.factory(Application.context(), DB_NAME, DB_VERSION);
			} catch (Exception e) {
			}

			if (helper != null) {
				mInstance = new AutocompleteDatabase(helper);
			}
		}

		return mInstance;

	}

	public List<CityData> fetchCities(String enteredText) {

		List<CityData> citiesData = new ArrayList<CityData>();

		String lang = "en";
		// Picks Russian names from the default locale's country code, not its language.
		if (Locale.getDefault().getCountry().equalsIgnoreCase("ru")) {
			lang = "ru";
		}
		
		// The language is formatted into the SQL text, while the two name prefixes are bound
		// parameters. The LEFT JOINs keep cities that have no matching country or region row, and
		// their names come back null.
		final String query = String.format("SELECT a.name AS city, "
				+ "b.latitude, " 
				+ "b.longitude, " 
				+ "b.timezone, " 
				+ "c.name AS country, "
				+ "d.name AS region " 
				+ "FROM google_cache a " 
				+ "JOIN google_city_link b ON (a.geonameid = b.geonameid AND (a.name LIKE ? OR a.name LIKE ?)) " 
				+ "LEFT JOIN google_country c ON (b.country_id = c.link_id AND c.lang = '%1$s') "
				+ "LEFT JOIN google_region d ON (b.region_id = d.link_id AND d.lang = '%1$s')",
				 lang);

		cursor = mHelper.getReadableDatabase().rawQuery(query,
				new String[] { enteredText.toUpperCase() + "%", enteredText.toLowerCase() + "%" });
		
		while (cursor.moveToNext()) {
			citiesData.add(new CityData(cursor));
		}

		// Closed once every row has been copied into a CityData, which reads the cursor only in
		// its constructor.
		cursor.close();

		return citiesData;
	}

}
