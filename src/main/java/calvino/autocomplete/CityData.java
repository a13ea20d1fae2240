/*
 * Holds one city row read from an autocomplete query cursor: name, coordinates, timezone, country
 * and region. The constructor copies every column from the cursor's current row by column alias,
 * so the cursor may be advanced or closed afterwards. The format methods build the display text
 * for a suggestion row.
 */
package calvino.autocomplete;

import android.database.Cursor;

import ru.elsatec.tsa2016lite.MeApplication;
import ru.elsatec.tsa2016lite.R;

public class CityData {

	private static final String KEY_CITYNAME = "city";
	private static final String KEY_COUNTRYNAME = "country";
	public String countrycode;
	public String data;
	public int dataId;
	private String mName;
	private Double mLatitude;
	private Double mLongitude;
	private String mTimezone;
	private String mCountry;
	private String mRegion;

	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_TIMEZONE = "timezone";
	private static final String KEY_REGIONNAME = "region";

	/**
	 * Kept after construction but read only during it.
	 */
	private final Cursor mCursor;

	/**
	 * Reads whichever row the cursor is positioned on, and throws if the query lacks any of the
	 * six aliases.
	 */
	public CityData(Cursor cursor) {
		this.mCursor = cursor;
		mName = getString(KEY_CITYNAME);
		mLatitude = getDouble(KEY_LATITUDE);
		mLongitude = getDouble(KEY_LONGITUDE);
		mTimezone = getString(KEY_TIMEZONE);
		mCountry = getString(KEY_COUNTRYNAME);
		mRegion = getString(KEY_REGIONNAME);
	}

	private String getString(final String columnName) {
		// A missing column throws IllegalArgumentException instead of giving index -1.
		return mCursor.getString(mCursor.getColumnIndexOrThrow(columnName));
	}

	private Double getDouble(final String columnName) {
		return mCursor.getDouble(mCursor.getColumnIndexOrThrow(columnName));
	}

	public String formatCountryAndRegion() {

		String res = "";

		// Text comes from country alone, from country with region, or from a placeholder when both
		// are missing. A region without a country matches no branch and gives an empty string.
		if (getCountry() == null && getRegion() == null) {

			// Localized placeholder shown when neither name is known.
			res = MeApplication.instance().getApplicationContext().getResources().getString(R.string.autocomplete_no_data);

		} else if (getCountry() != null && getRegion() == null) {

			res = getCountry();

		} else if (getCountry() != null && getRegion() != null) {

			res = String.format("%s, %s", getCountry(), getRegion());
		}

		return res;
	}

	public String formatCoordinates() {
		// Two decimals with the default locale's separator and a leading space, e.g. latitude
		// 55.7558 and longitude 37.6173 print as 55.76 and 37.62, each followed by a degree sign.
		return String.format(" (\u0428. %.2f\u00b0 \u0414. %.2f\u00b0)", getLatitude(), getLongitude());
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public Double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(Double latitude) {
		this.mLatitude = latitude;
	}

	public Double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(Double longitude) {
		this.mLongitude = longitude;
	}

	public String getTimezone() {
		return mTimezone;
	}

	public void setTimezone(String timezone) {
		this.mTimezone = timezone;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		this.mCountry = country;
	}

	public String getRegion() {
		return mRegion;
	}

	public void setRegion(String region) {
		this.mRegion = region;
	}

}
