/*
 * Application-wide holder for the date the app is showing, its daylight-saving period and the
 * direction of the last date step, plus crash-report setup at start. setTimestamp stores a new
 * date, recomputes the period and tells the single registered listener. Before activation,
 * filterTimestamp lets only today and two fixed period dates through. For any other date it
 * returns null and, when an activity context is set and the dialog is not disabled, shows an
 * alert.
 */
package ru.elsatec.tsa2016lite;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import calvino.utils.ACRAPostSender;

import mediarium.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import ru.elsatec.tsa2016lite.content.ContentManager;
import ru.elsatec.tsa2016lite.ui.OnLayoutDidChange;
import ru.elsatec.tsa2016lite.ui.OnTimestampDidChange;
import ru.elsatec.tsa2016lite.utils.DateTime;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

@ReportsCrashes (
formKey = "")
public class MeApplication extends Application
{
	public static final String EXTRA_LAYOUT_RES_ID = "mediarium.intent.extra.EXTRA_LAYOUT_RES_ID";
	// Caches only a true result; while it is false, every isActivated call asks ContentManager
	// again.
	protected static boolean mIsActivated = false;
	protected DateTime mDateTime;
	protected OnTimestampDidChange mListener;
	protected Pair<DateTime, DateTime> mDstPeriod;
	protected DateTransition mCurrentDateTransition;
	protected Context mActivityContext;
	protected boolean mLimitDialogDisabled;

	public static MeApplication instance()
	{
		return (MeApplication)Application.instance();
	}
	
	public void setOnTimestampDidChangeListener(OnTimestampDidChange listener)
	{
		mListener = listener;
	}
	
	public void setTimestamp(DateTime dateTime)
	{
		// Null and equal values are ignored, so the listener fires and the period is recomputed
		// only on a real change.
		if(dateTime != null && !dateTime.equals(mDateTime))
		{
			mDateTime = dateTime;
			mDstPeriod = DateTime.getDstPeriod(dateTime);
			if(mListener != null)
				sendTimestampDidChange(mListener, mDateTime);
		}
	}
	
	public void setTimestamp(DateTime dateTime, DateTransition dateTransition)
	{
		// Stored before the change is announced so the listener can read it through
		// getCurrentDateTransition; it is stored even when the timestamp turns out unchanged.
		mCurrentDateTransition = dateTransition;
		setTimestamp(dateTime);
	}
	
	public DateTime getTimestamp()
	{
		return mDateTime;
	}
	
	@Override
	public void onCreate()
	{
		// Crash reporting is set up before the base onCreate runs, and the account is attached to
		// reports only when the preference holds one.
		ACRA.init(this);
		ACRA.getErrorReporter().setReportSender(new ACRAPostSender());

		String mingli_account = MainPrefs.getPrefs().getString(MainPrefs.KEY_MINGLI_ACCOUNT, null);
		if(mingli_account != null)
			ACRA.getErrorReporter().putCustomData("mingli_account", mingli_account);

		super.onCreate();
	}

	public static void sendLayoutDidChange(Object object)
	{
		if(object != null && object instanceof OnLayoutDidChange)
			((OnLayoutDidChange)object).onLayoutDidChange();
	}

	public static void sendTimestampDidChange(Object object, DateTime dateTime)
	{
		if(object != null && object instanceof OnTimestampDidChange)
			((OnTimestampDidChange)object).onTimestampDidChange(dateTime);
	}

	public static boolean isActivated()
	{
		if(!mIsActivated)
			mIsActivated = ContentManager.isActivated();
		return mIsActivated;
	}
	
	public DateTime filterTimestamp(DateTime dateTime)
	{
		if(!isActivated() && dateTime != null)
		{
			DateTime clone = dateTime.clone();
			DateTime now = DateTime.factory(System.currentTimeMillis());
			// Any time of the current day passes, as do the two fixed period dates; every other
			// date is rejected.
			if(clone.dateEquals(now) || clone.dateEquals(DateTime.PERIOD_FROM_DATE) || clone.dateEquals(DateTime.PERIOD_UPTO_DATE))
				return dateTime;
			else
			{
				if(mActivityContext != null && !mLimitDialogDisabled)
				{
					Log.d("filterTimestamp activity context", mActivityContext.toString());
					AlertDialog.Builder alert = new AlertDialog.Builder(mActivityContext);
					alert.setNeutralButton(getResources().getString(R.string.button_continue), null).setMessage(R.string.alert_date_selection);
					alert.show();
				}
				// Null marks a rejected date whether or not the alert was shown.
				return null;
			}
		}
		return dateTime;		
	}
	
	public void setCurrentDateTransition(DateTransition dateTransition)
	{
		mCurrentDateTransition = dateTransition;
	}
	
	public DateTransition getCurrentDateTransition()
	{
		return mCurrentDateTransition;
	}
	
	public Pair<DateTime, DateTime> getDstPeriod()
	{
		return mDstPeriod;
	}
	
	public static enum DateTransition
	{
		UNDEFINED, DATE_INCREMENT, DATE_DECREMENT
	}
	
	public void setActivityContext(Context context)
	{
		mActivityContext = context;
	}
	
	public void setLimitDialogDisabled(boolean value)
	{
		mLimitDialogDisabled = value;
	}
}
