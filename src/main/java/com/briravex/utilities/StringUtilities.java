package com.briravex.utilities;

public class StringUtilities {
	/**
	 * Cuts the text to length characters, the last one an ellipsis when cut, e.g. ("abcdef", 4)
	 * gives "abc…". A null text stays null.
	 */
	public static String reduce(String text, int length) {
		if ((text == null) || (text.length() <= length)) return text;
		return text.substring(0, length - 1) + "\u2026";
	}
}
