/*
 * Platform date picker dialog whose title shows the picked date as day, full month name and year,
 * with an option to lock the year to the one it opened on. The constructor records that year and
 * sets the first title, and every later picker change goes through onDateChanged.
 */
package mingli.app;

import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialog extends android.app.DatePickerDialog
{
	protected static final String FORMAT = "d MMMM yyyy";
	protected SimpleDateFormat mFormat = new SimpleDateFormat(FORMAT);
	protected boolean mCurrentYearOnly;
	protected int mCurrentYear;
	private boolean isUpdated;
	
	public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, boolean currentYearOnly)
	{
		super(context, callBack, year, monthOfYear, dayOfMonth);
		mCurrentYearOnly = currentYearOnly;
		mCurrentYear = year;
		updateTitle(year, monthOfYear, dayOfMonth);
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day)
	{
		// isUpdated prevents recursion through updateDate
		if(mCurrentYearOnly && !isUpdated)
		{
			// Forces the year back while keeping month and day, so picking 5 March of another year
			// shows 5 March of the opening year.
			year = mCurrentYear;
			isUpdated = true;
			updateDate(year, month, day);
			isUpdated = false;
		}
		updateTitle(year, month, day);
	}
	
	protected void updateTitle(int year, int month, int day) 
	{
	    final Calendar cal = Calendar.getInstance(Locale.getDefault());
	    cal.set(Calendar.YEAR, year);
	    cal.set(Calendar.MONTH, month);
	    cal.set(Calendar.DATE, day);
	    setTitle(mFormat.format(cal.getTime()));
	}
}
