/*
 * A settings screen that loads stored time mode, city, timezone, daylight-saving flag and
 * longitude into its views on each resume, lets the user edit them, and writes them back only when
 * Apply passes validation. Picking a city suggestion fills in the longitude, sets that city's zone
 * as the original timezone and switches DST on. The timezone dialog first shows a short list; its
 * footer switches it to the full list. mTimezone, mOriginalTimezone, the MainPrefs DST flag and
 * the list mode are shared state that both setTimezone methods read and write.
 */
package ru.elsatec.tsa2016lite.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import calvino.autocomplete.AutocompleteAdapter;
import calvino.autocomplete.AutocompleteFilter;
import calvino.autocomplete.CityData;
import calvino.utils.DrawableUtils;
import calvino.utils.TimeZoneFixed;
import calvino.utils.TimezoneAdapterFixed;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import ru.elsatec.tsa2016lite.R;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

@EActivity(R.layout.activity_preferences)
public class PreferencesActivity
        extends Activity
        implements OnItemSelectedListener,
                OnFocusChangeListener,
                OnEditorActionListener,
                OnClickListener,
                OnItemClickListener {

    private AutocompleteAdapter mAdapter = null;

    @ViewById(R.id.spn_time_mode) protected Spinner mTimeModeSpinner;
    @ViewById(R.id.txt_city_name) protected AutoCompleteTextView mCityNameView;
    @ViewById(R.id.btn_timezone) protected Button btnTimeZone;
    @ViewById(R.id.txt_longitude) protected EditText mLongitudeView;
    @ViewById(R.id.icon_layout) protected FrameLayout mIconLayout;


    private long mCurrentTimestamp;
    private String mTimezone;
    private String mOriginalTimezone;
    private TimezoneAdapterFixed mTimezoneAdapter;
    private AlertDialog mTimezoneDialog;
    private boolean mInitialTimezones;

    /**
     * True from init, and from each resume, until the first setTimezone(int) call, so that call
     * keeps the stored DST flag and leaves the timezone list alone.
     */
    private boolean mFromStart = false;

    /**
     * Starts the subclass that AndroidAnnotations generates, whose name ends in an underscore; the
     * plain class has no view injection.
     */
    public static void actionStart(Activity fromActivity){

        Intent intent = new Intent(fromActivity, PreferencesActivity_.class);
        fromActivity.startActivity(intent);

    }

    /**
     * Runs once, after the annotated views are bound and before the first onResume fills them with
     * stored values.
     */
    @AfterViews
    protected void init(){

        mFromStart = true;

        mIconLayout.setForeground(DrawableUtils.tintDrawableWithWhite(mIconLayout.getForeground()));

        final SharedPreferences prefs = MainPrefs.getPrefs();
        // Falls back to the current time when no timestamp is stored; formatAutoLabel measures UTC
        // offsets at this instant.
        mCurrentTimestamp = prefs.getLong(MainPrefs.KEY_CURRENT_TIMESTAMP, System.currentTimeMillis());


        /*
         * Initialize the time mode spinner
         */
        mTimeModeSpinner.setOnItemSelectedListener(this);

        // The default here is false, while onResume reads the same key with a default of true and
        // runs later, so onResume's value is the one the screen shows.
        MainPrefs.setUseDST(prefs.getBoolean(MainPrefs.KEY_USE_DST, false));
        // An adapter built around the device's zone, used by onResume to turn the stored id into a
        // row index.
        mTimezoneAdapter = new TimezoneAdapterFixed(this, Time.getCurrentTimezone());

        mCityNameView.setOnFocusChangeListener(this);
        mCityNameView.setOnEditorActionListener(this);
        mCityNameView.setOnItemClickListener(this);

        mCityNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Any edit, including setText calls, clears the static suggestion flag before the
                // text changes.
                PreferencesActivity.mItemSelected = false;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        mLongitudeView.setOnFocusChangeListener(this);
        mLongitudeView.setOnEditorActionListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        /*
         * Load the current preference values and display them
         */
        final SharedPreferences prefs = MainPrefs.getPrefs();
        // The stored mode is used directly as the spinner position, and setting it fires
        // onItemSelected.
        mTimeModeSpinner.setSelection(prefs.getInt(MainPrefs.KEY_TIME_MODE, MainPrefs.USE_BEIJING_TIME));

        mCityNameView.setText(prefs.getString(MainPrefs.KEY_CITY_NAME, ""));

        mTimezone = prefs.getString(MainPrefs.KEY_TIMEZONE, Time.getCurrentTimezone());
        mOriginalTimezone = prefs.getString(MainPrefs.KEY_ORIGINAL_TIMEZONE, Time.getCurrentTimezone());
        MainPrefs.setUseDST(prefs.getBoolean(MainPrefs.KEY_USE_DST, true));
        // Set again so that the setTimezone(int) call below keeps the DST flag just loaded and
        // leaves the list mode alone. If the row is out of range, nothing changes and the flag
        // stays set.
        mFromStart = true;
        setTimezone(mTimezoneAdapter.getRowById(mTimezone));

        mLongitudeView.setText(prefs.getString(MainPrefs.KEY_LONGITUDE, ""));

    }

    @Click(R.id.btn_timezone)
    public void onClickTimezone(){

        // Marks the dialog as showing the short list until the footer is clicked; setTimezone(int)
        // reads this to decide the DST flag.
        mInitialTimezones = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Replaces the shared adapter with one centred on the current zone, so later row indexes
        // from the dialog refer to this adapter.
        mTimezoneAdapter = new TimezoneAdapterFixed(this, mTimezone);

        builder.setTitle(R.string.label_timezone);
        // Row clicks go to onClick(DialogInterface, int).
        builder.setSingleChoiceItems(mTimezoneAdapter, mTimezoneAdapter.getRowById(mTimezone), this);

        mTimezoneDialog = builder.create();
        final TextView timezoneFooterView = (TextView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_timezone_footer, null);

        timezoneFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mInitialTimezones = false;
                mTimezoneDialog.getListView().removeFooterView(timezoneFooterView);
                mTimezoneAdapter.showAllTimezones();

                // With DST on, row 0 is checked, the row that setTimezone(int) treats as turning
                // DST on in the full list; otherwise the current zone's row is checked.
                final int row = !MainPrefs.getUseDST()
                        ? mTimezoneAdapter.getRowById(mTimezone) : 0;
                // Posted so that the check and scroll run after the list has refreshed with the
                // full set of rows.
                mTimezoneDialog.getListView().post(new Runnable() {
                    public void run() {
                        //check the current row and scroll to it

                        mTimezoneDialog.getListView().setItemChecked(row, true);
                        mTimezoneDialog.getListView().setSelection(row);
                    } });

            }
        });
        // The footer goes on the dialog's list before show() displays it.
        mTimezoneDialog.getListView().addFooterView(timezoneFooterView);
        mTimezoneDialog.setCanceledOnTouchOutside(true);
        mTimezoneDialog.show();

    }

    @Click(R.id.btn_prefs_apply)
    public void onClickApply(){

        /*
         * Leave ourselves here if there's anything wrong
         */
        int mode = mTimeModeSpinner.getSelectedItemPosition();

        String errorDesc = null;
        // Only one case blocks saving: mean solar time with an empty longitude field.
        if (mode == MainPrefs.USE_MEAN_SOLAR_TIME && TextUtils.isEmpty(mLongitudeView.getText())) {

            errorDesc = getResources().getString(R.string.alert_prefs_mean_solar_time);

        }

        if (errorDesc != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNeutralButton(getResources().getString(R.string.button_continue), null)
                    .setMessage(errorDesc);
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {

            SharedPreferences.Editor editor = MainPrefs.getPrefs().edit();
            editor.putInt(MainPrefs.KEY_TIME_MODE, mode);
            editor.putString(MainPrefs.KEY_CITY_NAME, mCityNameView.getText().toString());
            editor.putString(MainPrefs.KEY_TIMEZONE, mTimezone);
            editor.putString(MainPrefs.KEY_ORIGINAL_TIMEZONE, mOriginalTimezone);
            editor.putBoolean(MainPrefs.KEY_USE_DST, MainPrefs.getUseDST());
            // Called before the commit, with the timezone id that is about to be saved.
            mTimezoneAdapter.saveRecentTimezone(mTimezone);

            editor.putString(MainPrefs.KEY_LONGITUDE, mLongitudeView.getText().toString());

            // commit() writes synchronously, so MainActivity reads the new values when it starts.
            editor.commit();

            // Opens the main screen without finishing this one.
            MainActivity.actionStart(PreferencesActivity.this);

        }

    }

    /*
     * OnItemSelectedListener
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The extra settings are hidden only for Beijing time.
        findViewById(R.id.host_preferences).setVisibility(position != MainPrefs.USE_BEIJING_TIME
                ? View.VISIBLE : View.GONE);

        // Any position other than 0 attaches a new autocomplete adapter, and this happens on every
        // such selection.
        if (position != 0) {

            mAdapter = new AutocompleteAdapter(this);
            mCityNameView.setAdapter(mAdapter);

        }

    }

    /*
     * OnItemClickListener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes the filter's current result list, so the city is read from the
        // filter and not from the adapter's rows.
        CityData city = ((AutocompleteFilter) ((AutocompleteAdapter) parent.getAdapter()).getFilter()).getCityData(position);

        mCityNameView.setText(city.getName());
        // Must follow the setText above, because setText runs the TextWatcher, which clears this
        // flag.
        PreferencesActivity.mItemSelected = true;
        hideKeyboard(mCityNameView);

        mLongitudeView.setText(String.valueOf(city.getLongitude()));

        mOriginalTimezone = city.getTimezone();
        // A chosen city always turns DST on, so setTimezone(String) shows the auto label with the
        // city's offset.
        MainPrefs.setUseDST(true);
        setTimezone(city.getTimezone());

    }

    /*
     * OnItemSelectedListener
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /*
     * OnFocusChangeListener, for both city name and longitude
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        if (view == mCityNameView){

            AutoCompleteTextView field = (AutoCompleteTextView) view;
            if (!hasFocus) {

                // On blur, trims the name and collapses each run of whitespace, so "  New   York "
                // becomes "New York". The setText also runs the TextWatcher and clears
                // mItemSelected.
                String strVal = field.getText().toString().trim();
                strVal = strVal.replaceAll("\\s+", " ");
                field.setText(strVal);

                field.setSelection(strVal.length());

            }

        } else if (view == mLongitudeView){

            EditText field = (EditText) view;
            if (hasFocus) {

                // On focus, moves the cursor to the end of the text.
                String strVal = field.getText().toString();
                field.setSelection(strVal.length());

            } else {

                String strVal = field.getText().toString().trim();
                if (!TextUtils.isEmpty(strVal)) {

                    Double dblVal;
                    try {
                        // Text that does not parse is left as typed, and the method returns.
                        dblVal = canonicalizeAngle(Double.parseDouble(strVal));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Whole values drop the ".0", so "370" becomes 10.0 and then "10", while
                    // "-12.34567" becomes "-12.346".
                    if (Math.floor(dblVal) == dblVal) {
                        strVal = String.valueOf(dblVal.intValue());
                    } else {
                        strVal = dblVal.toString();
                    }

                    field.setText(strVal);
                }

            }

        }

    }

    /*
     * OnEditorActionListener, for both city name and longitude
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // A null event means the keyboard's action button was used, not a key. Clearing focus
        // triggers onFocusChange, which tidies the field. Returning false leaves the action
        // unconsumed.
        if (view != null && event == null){
            view.clearFocus();
        }

        return false;
    }

    /*
     * OnClickListener
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == mTimezoneDialog) {
            // Only real row indexes of the timezone dialog are handled; clicks on the footer never
            // reach this method.
            if (which >= 0 && which < mTimezoneAdapter.getCount()) {
                setTimezone(which);
                dialog.dismiss();
            }
        }

    }

    /**
     * Static, so it outlives this activity and can be read through isItemSelected from elsewhere.
     * It is true only after a suggestion is picked and before the next text change.
     */
    private static boolean mItemSelected = false;

    public static boolean isItemSelected(){

        return PreferencesActivity.mItemSelected;
    }

    // Reduces the angle modulo 360 and rounds it to three decimals
    private double canonicalizeAngle(Double angle) {

        double limit = 360.0;
        // The sign follows Java's %. For example, 365.4567 gives 5.4567, which becomes 5.457, and
        // -370 gives -10. An input of 360 becomes 0.
        return Math.round((angle % limit) * 1000.0) / 1000.0;

    }

    /**
     * An index outside the adapter is ignored, and mFromStart then stays set.
     */
    private void setTimezone(int idx) {
        if (idx >= 0 && idx < mTimezoneAdapter.getCount()) {
            if (!mFromStart) {

                //check if we should switch to the entire list
                mTimezoneAdapter.showInitialTimezones(true);
                // In full-list mode (after the footer was clicked), choosing row 0 turns DST on
                // and any other row turns it off. In the short list, DST is always turned off.
                if (!mInitialTimezones) {

                    MainPrefs.setUseDST(idx == 0);
                    mTimezoneAdapter.showAllTimezones();

                }else {

                    MainPrefs.setUseDST(false);

                }
            }

            // The index is read against whichever list was just restored.
            TimezoneAdapterFixed.TimezoneRowFixed timezone = mTimezoneAdapter.getItem(idx);

            if (MainPrefs.getUseDST()) {

                // When DST is on and the row's display name is the MainPrefs.AUTO object itself (a
                // reference comparison), the row for mOriginalTimezone is used in its place.
                if (timezone.mDisplayName == MainPrefs.AUTO){

                    timezone = mTimezoneAdapter.getItem(mTimezoneAdapter.getRowById(mOriginalTimezone));

                }

                btnTimeZone.setText(formatAutoLabel(timezone.mId));

            } else {

                btnTimeZone.setText(timezone.toString());

            }

            // Stores the resolved id, so choosing the auto row saves the original city zone, not
            // the auto entry.
            mTimezone = timezone.mId;
            mTimezoneAdapter.setCurrentTimezone(mTimezone);

            mFromStart = false;

        }
    }

    /**
     * Resolves the id through a temporary adapter centred on it. Unlike setTimezone(int), it does
     * not change the DST flag, the list mode or mFromStart.
     */
    private void setTimezone(String id) {

        TimezoneAdapterFixed tzAdapter = new TimezoneAdapterFixed(this, id);

        TimezoneAdapterFixed.TimezoneRowFixed timezone = tzAdapter.getItem(tzAdapter.getRowById(id));

        if (MainPrefs.getUseDST()) {

            btnTimeZone.setText(formatAutoLabel(timezone.mId));

        } else {

            btnTimeZone.setText(timezone.toString());

        }

        mTimezone = timezone.mId;
        mTimezoneAdapter.setCurrentTimezone(mTimezone);


    }

    private String formatAutoLabel(String timeZoneId) {

        TimeZoneFixed tz = TimeZoneFixed.getTimeZone(timeZoneId);
        // The value from getOffset is divided by an hour in milliseconds and truncated toward
        // zero, so 19800000 gives 5 and -18000000 gives -5.
        int offset = (int) (tz.getOffset(mCurrentTimestamp, true) / DateUtils.HOUR_IN_MILLIS);
        // Positive offsets get a plus sign and zero shows as "0", so the label reads like "AUTO
        // +5" followed by the AUTO text.
        String s = offset <= 0 ? String.valueOf(offset) : String.format("+%s", offset);

        return String.format("%s %s", MainPrefs.AUTO, s);

    }

    private void hideKeyboard(View view){

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the view's window token, then moves the cursor to the end of
        // the text.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if (view instanceof AutoCompleteTextView){

            int l = ((AutoCompleteTextView) view).getText().length();
            ((AutoCompleteTextView) view).setSelection(l);

        }

    }


}
