package mediarium.utils;

public final class TextUtils {
	private TextUtils() {
	}

	/**
	 * The text without its trailing white space; spans are kept.
	 */
	public static CharSequence trimTrailingWhitespace(CharSequence text) {
		if (text == null)
			return null;
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1)))
			end--;
		return text.subSequence(0, end);
	}
}
