/*
 * Hosts the calendar screen. Its host_content_wrapper FrameLayout holds one content layout (hour
 * or day, picked by the bottom radio group) together with a MenuToolbar overlay. The shared
 * timestamp lives in MeApplication. The date picker and the prev/next buttons write to it, and
 * this activity is registered as its change listener, so onTimestampDidChange forwards each new
 * value to the content layout. switchLayouts inflates each layout once, caches it in mViews, and
 * records the shown one in the static mCurrentLayout so other code can reach it through
 * getCurrentLayout.
 */
package ru.elsatec.tsa2016lite.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import ru.calvino.menutoolbar.MenuToolbar;
import ru.calvino.menutoolbar.MenuToolbarItemData;
import ru.calvino.menutoolbar.MenuToolbarListener;
import ru.calvino.menutoolbar.OnMenuToolbarItemClick;
import ru.elsatec.tsa2016lite.MeApplication;
import ru.elsatec.tsa2016lite.R;
import ru.elsatec.tsa2016lite.ui.ActivationDialog;
import ru.elsatec.tsa2016lite.ui.ActivationDialogListener;
import ru.elsatec.tsa2016lite.ui.OnTimestampDidChange;
import ru.elsatec.tsa2016lite.ui.view.BaseContentLayout;
import ru.elsatec.tsa2016lite.utils.DateTime;

@EActivity(R.layout.activity_main)
public class MainActivity extends Activity implements 
											RadioGroup.OnCheckedChangeListener, 
											DatePickerDialog.OnDateSetListener, 
											OnTimestampDidChange,
											OnMenuToolbarItemClick {

	
	// Attributes
	
	@ViewById(R.id.btn_calendar_period)
	protected Button mCalendarPeriodButton;
	
	@ViewById(R.id.host_radio_bottom)
	protected RadioGroup mRGroupBottom;

	@ViewById(R.id.btn_menu_settings)
	protected ToggleButton mButtonSettings;

	
	/**
	 * Created in addToolbar and replaced by a new instance after successful activation; the
	 * lifecycle and touch methods below assume it is non-null.
	 */
	protected MenuToolbar mToolbar;

	// Inflated layouts cached by layout resource id
	protected SparseArray<View> mViews = new SparseArray<View>(2);	
	
	// Current layout attribute
	protected static ViewGroup mCurrentLayout;
	
	// Lifecycle
	// Cycle is: onCreate -> onStart -> onResume -> onPause -> onDestroy
	
	@AfterViews
	protected void init() {
		// Settings timestamp on start
        MeApplication application =	MeApplication.instance();
        // getInitialTimestamp runs before the toolbar exists; it only needs DateTime and the
        // current clock.
        application.setActivityContext(this);
        
	    DateTime initialTimestamp = getInitialTimestamp();
	    
	    

	    // Add toolbar
	    addToolbar();
	    
	    
	    // The content layout is not attached yet at this point; onStart's switchLayouts adds it
	    // and sends sendLayoutDidChange.
	    application.setTimestamp(initialTimestamp);
	    application.setOnTimestampDidChangeListener(this);
	    
		// Init referenced views
		findViewById(R.id.btn_calendar_period).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onClickCalendarPeriod(v);
			}
		});

		findViewById(R.id.btn_calendar_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCalendarPrev(v);
			}
		});

		findViewById(R.id.btn_calendar_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCalendarNext(v);
			}
		});
		
		mButtonSettings = (ToggleButton)findViewById(R.id.btn_menu_settings);
		mButtonSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSettings(v);
			}
		});
		
		// The day button is checked before the listener is attached, so this check does not
		// trigger switchLayouts; onStart performs the first switch.
		mRGroupBottom.check(R.id.btn_bazi_day);
		mRGroupBottom.setOnCheckedChangeListener(this);
	}

	protected void 	addToolbar() {
		ArrayList<MenuToolbarItemData> itemsData = new ArrayList<>();
		// Items are added in a fixed order: help, about, preferences, then activation.
		// onMenuToolbarItemClick handles tags 0 to 3 in that same order.
		itemsData.add(new MenuToolbarItemData(R.string.label_help, R.drawable.ic_settings_help_brown));
		itemsData.add(new MenuToolbarItemData(R.string.label_about, R.drawable.ic_settings_about_brown));
			itemsData.add(new MenuToolbarItemData(R.string.label_preferences, R.drawable.ic_settings_prefs_brown));

	    // The activation entry appears only while the app is not activated. After a successful
	    // activation the toolbar is rebuilt without it.
	    if ( !MeApplication.isActivated() ) {
	    	itemsData.add(new MenuToolbarItemData(R.string.label_activation, R.drawable.ic_settings_help_brown));
	    }

	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The toolbar is anchored to the bottom of the wrapper and spans its full width.
		lp.gravity = Gravity.BOTTOM;

		FrameLayout wrapper = (FrameLayout)findViewById(R.id.host_content_wrapper);

		mToolbar = new MenuToolbar(wrapper.getContext(), itemsData);
		mToolbar.setLayoutParams(lp);
		mToolbar.setOnMenuToolbarItemClick(this);
		mToolbar.addMenuToolbarListener(new MenuToolbarListener() {
			@Override
			public void onShow() {
			}

			@Override
			public void onHide() {
				// Hiding the toolbar by any route (outside touch, onPause, activation) unchecks
				// the settings toggle, keeping the two in step.
				mButtonSettings.setChecked(false);
			}			
		});
		wrapper.addView(mToolbar);
	}
	
	protected void 	removeToolbar() {
		FrameLayout wrapper = (FrameLayout)findViewById(R.id.host_content_wrapper);
		// Only the first MenuToolbar child is removed; the loop stops right after removing it.
		for (int ix = 0; ix < wrapper.getChildCount(); ix++) {
			if (wrapper.getChildAt(ix) instanceof MenuToolbar) {
				wrapper.removeViewAt(ix);
				break;
			}
		}		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The flag is raised only for the duration of the layout switch and reset straight after.
		MeApplication.instance().setLimitDialogDisabled(true);
		switchLayouts(mRGroupBottom.getCheckedRadioButtonId());
		MeApplication.instance().setLimitDialogDisabled(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MeApplication.instance().setLimitDialogDisabled(true);
		MeApplication.sendLayoutDidChange(findViewById(R.id.host_content));
		MeApplication.instance().setLimitDialogDisabled(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Hides the toolbar whenever the activity leaves the foreground.
		mToolbar.hide();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The toolbar sees every touch first, so a tap outside it can close it. The event is then
		// dispatched normally whatever the toolbar did.
		mToolbar.handleTouchOutside(ev);
		
		return super.dispatchTouchEvent(ev);
	}
	
	
	// Notification actions
	
	@Override
	public void onTimestampDidChange(DateTime timestamp) {		
		if (timestamp != null) {
			// The first child that is not the toolbar is the current content layout; only that one
			// receives the timestamp. A null timestamp is ignored.
			FrameLayout contentView = (FrameLayout) findViewById(R.id.host_content_wrapper);
			for (int ix = 0; ix < contentView.getChildCount(); ix++) {
				if ( !(contentView.getChildAt(ix) instanceof MenuToolbar) ) {
					MeApplication.sendTimestampDidChange(contentView.getChildAt(ix), timestamp);
					
					break;
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
    	if ( group.equals(mRGroupBottom) ) {
    		MeApplication.instance().setLimitDialogDisabled(true);

    		switchLayouts(checkedId);
    		
    		MeApplication.instance().setLimitDialogDisabled(false);
    	}
	}

	protected void onClickSettings(View v) {
		mToolbar.show();
	}
	
	/**
	 * Makes the layout for the given radio id the only non-toolbar child of the wrapper, and
	 * always notifies it through sendLayoutDidChange.
	 */
	protected void 	switchLayouts(int radioButtonId) {
		FrameLayout wrapper = (FrameLayout)findViewById(R.id.host_content_wrapper);

		int layoutId = getLayoutId(radioButtonId);
		
		if (layoutId != Integer.MAX_VALUE) {
			ViewGroup layout = (ViewGroup)mViews.get(layoutId);
			if ( null == layout ) {
				// Inflating with the wrapper but without attaching gives FrameLayout params. The
				// view is cached, so switching back reuses the same instance and keeps its state.
				layout = (ViewGroup) getLayoutInflater().inflate(layoutId, wrapper, false);
				mViews.put(layoutId, layout);
			}

			int ix;
			// Finds the index of the first non-toolbar child. On the first call the wrapper holds
			// only the toolbar, so ix ends at 1. getChildAt(1) is then null, nothing is removed,
			// and the layout is simply added.
			for (ix = 0; ix < wrapper.getChildCount(); ix++) {
				if ( wrapper.getChildAt(ix) instanceof MenuToolbar ) {
					continue;
				} 
				break;
			}
			
			if ( layout != wrapper.getChildAt(ix) ) {
				if ( null != wrapper.getChildAt(ix) ) {
					wrapper.removeViewAt(ix);
				}
				wrapper.addView(layout);

				MeApplication.sendLayoutDidChange(layout);
			} else {
				MeApplication.sendLayoutDidChange(layout);
			}
			mCurrentLayout = layout;
		}
		
		// addView appends the layout after the toolbar; this call puts the toolbar back on top in
		// drawing order.
		wrapper.bringChildToFront(mToolbar);
	}
	
	/**
	 * Only the hour and day radio ids are mapped. Any other id, including -1 when nothing is
	 * checked, throws InvalidParameterException.
	 */
	protected int getLayoutId(int radioButtonId) throws InvalidParameterException {
		int layoutId;
		
		switch (radioButtonId) {
			case R.id.btn_bazi_hour:
				layoutId = R.layout.layout_calendar_hour;
				break;
			case R.id.btn_bazi_day:
				layoutId = R.layout.layout_calendar_day;
				break;
			default:
				throw new InvalidParameterException("Could not find requested resource Id.");
		}
		
		return layoutId;
	}
	
	protected void onClickCalendarPeriod(View v) {
		DateTime dts = MeApplication.instance().getTimestamp();
		mingli.app.DatePickerDialog datePickerDialog = new mingli.app.DatePickerDialog(
				this, this, dts.getYear(), dts.getMonth(), dts.getDate(), true);
		datePickerDialog.show();
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		MeApplication application =	MeApplication.instance();
		// The current timestamp is cloned so it is left unchanged if filterTimestamp rejects the
		// picked date by returning null.
		DateTime ts = application.getTimestamp().clone();
		ts.set(year, monthOfYear, dayOfMonth);
    	ts = MeApplication.instance().filterTimestamp(ts);
    	if ( null != ts ) {
    		application.setTimestamp(ts);
    	}
	}	
	
	public static ViewGroup getCurrentLayout() {
		return mCurrentLayout;
	}

	protected void onClickCalendarPrev(View v) {
		// Prev is guarded with SLIDE_RIGHT and next with SLIDE_LEFT. The step is one hour or one
		// day depending on the checked radio button, and the transition direction is passed to
		// setTimestamp.
		if (DateTime.dateTimeInLimits(BaseContentLayout.SlideViewDirection.SLIDE_RIGHT)) {
			MeApplication application =	MeApplication.instance();
			DateTime ts = null;
			switch (mRGroupBottom.getCheckedRadioButtonId()) {
				case R.id.btn_bazi_hour:
					ts = application.getTimestamp().getPrevHour();
					break;
				case R.id.btn_bazi_day:
					ts = application.getTimestamp().getPrevDay();
					break;
			}
	    	ts = MeApplication.instance().filterTimestamp(ts);
	    	if (null != ts) {
	    		application.setTimestamp(ts, MeApplication.DateTransition.DATE_DECREMENT);
	    	}
		}
	}

	protected void onClickCalendarNext(View v) {
		if (DateTime.dateTimeInLimits(BaseContentLayout.SlideViewDirection.SLIDE_LEFT)) {
			MeApplication application =	MeApplication.instance();
			DateTime ts = null;
			switch (mRGroupBottom.getCheckedRadioButtonId()) {
				case R.id.btn_bazi_hour:
					ts = application.getTimestamp().getNextHour();
					break;
				case R.id.btn_bazi_day:
					ts = application.getTimestamp().getNextDay();
					break;
			}
	    	ts = MeApplication.instance().filterTimestamp(ts);
	    	if ( null != ts ) {
	    		application.setTimestamp(ts, MeApplication.DateTransition.DATE_INCREMENT);
	    	}
		}
	}
	
	// Actions
	
	public static void actionStart(Context fromContext) {
	    Intent intent = new Intent(fromContext, MainActivity_.class);
	    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task: activities above
	    // it are finished and it is not recreated.
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    fromContext.startActivity(intent);
	}



	@Override
	public void onMenuToolbarItemClick(View view) {
		// The tag is cast to Integer; tags outside 0 to 3 fall through the switch without any
		// action.
		switch ((Integer)view.getTag()) {
			case 0: {
				InfoActivity.actionStart(this, R.layout.activity_help);
				break;
			}
			case 1: {
				InfoActivity.actionStart(this, R.layout.activity_about);
				break;
			}
			case 2: {
				PreferencesActivity.actionStart(this);
				break;
			}
		    case 3: {
			    // On success, the toolbar is removed and rebuilt so that the activation item
			    // disappears.
			    ActivationDialog adlg = new ActivationDialog(this);
			    adlg.setActivationDialogListener(new ActivationDialogListener() {
					@Override
					public void onActivationSuccess() {
						removeToolbar();
						addToolbar();
					}
			    });
			    adlg.show();
				
				mToolbar.hide();
		    	
				break;
			}
		}
	}

	/** Try to return start or end hour of the current hour in the same day (first encountered). */
	private DateTime getInitialTimestamp() {
		// If the current time falls before the start of this period, the code steps back hour by
		// hour until it finds a period whose start is at or before now. Otherwise, if now is at or
		// after the period's end, it steps forward until now is before a period's end. Example: a
		// period of 13:00–15:00 with now at 12:30 steps back to 11:00–13:00. Each loop also ends
		// when getPrevHour or getNextHour returns null, and in that case the factory value is
		// kept.
		DateTime initialTimestamp = DateTime.factoryBaZi();
		
		DateTime initialTimestampAlternative = null;
		DateTime currTime = DateTime.factory(new GregorianCalendar().getTimeInMillis());
		Pair<DateTime, DateTime> hour = initialTimestamp.toLocalTimePeriod();
		boolean intersectsStartHour = currTime.beforeOrEquals(hour.first);
		if ( intersectsStartHour ) {
			for (DateTime ts = initialTimestamp; null != ts; ts = ts.getPrevHour()) {
				hour = ts.toLocalTimePeriod();
				intersectsStartHour = currTime.afterOrEquals(hour.first);
				if (intersectsStartHour) {
					initialTimestampAlternative = ts;
					
					break;
				}
			}
		}
		// Here hour still holds the last period computed: the factory period, or the earliest one
		// reached by the backward loop.
		if ((null == initialTimestampAlternative) && currTime.afterOrEquals(hour.second)) {
			for (DateTime ts = initialTimestamp; null != ts; ts = ts.getNextHour()) {
				hour = ts.toLocalTimePeriod();
				intersectsStartHour = currTime.before(hour.second);
				if (intersectsStartHour) {
					initialTimestampAlternative = ts;
					
					break;
				}
			}
		}
		if ( null != initialTimestampAlternative ) {
			initialTimestamp = initialTimestampAlternative;
		}

		return initialTimestamp;
	}
}
