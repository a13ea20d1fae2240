package mediarium.sql;

/**
 * A calendar day: equal when year, month and date are equal.
 */
public class Date {
	private final int mYear;
	private final int mMonth;
	private final int mDate;

	public Date(int year, int month, int date) {
		mYear = year;
		mMonth = month;
		mDate = date;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Date))
			return false;
		Date other = (Date) o;
		return mYear == other.mYear && mMonth == other.mMonth && mDate == other.mDate;
	}

	@Override
	public int hashCode() {
		return (mYear * 12 + mMonth) * 31 + mDate;
	}
}
