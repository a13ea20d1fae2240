/*
 * Formats doubles with two decimals, using a degree sign in place of the decimal separator, e.g.
 * 37.6173 becomes "37°62" and 0.5 becomes "°50". Double-valued format calls go to the inner
 * pattern.
 */
package calvino.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;

public class DegreesFormat extends DecimalFormat {

	private static final long serialVersionUID = 1L;
	private final DecimalFormat decimalFormat;

	public DegreesFormat() {
		super();
		final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('\u00b0');
		decimalFormat = new DecimalFormat("###.00", dfs);
	}

	@Override
	public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
		return decimalFormat.format(number, result, fieldPosition);
	}
}
