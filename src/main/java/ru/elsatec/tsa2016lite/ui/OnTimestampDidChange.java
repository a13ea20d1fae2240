/*
 * Single callback handing an implementer the new DateTime timestamp.
 */
package ru.elsatec.tsa2016lite.ui;

import ru.elsatec.tsa2016lite.utils.DateTime;

public interface OnTimestampDidChange {
	public void onTimestampDidChange(DateTime timestamp);
}
