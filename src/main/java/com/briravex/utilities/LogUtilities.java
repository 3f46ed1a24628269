package com.briravex.utilities;

import android.util.Log;

/**
 * Writes to the Android log, tagged with the caller's class name.
 */
public class LogUtilities {
	/**
	 * The tag is the caller's simple class name; a Class argument names itself, e.g.
	 * show(AdsUtilities.class, "x") logs under "AdsUtilities".
	 */
	private static String getTag(Object caller) {
		Class<?> type = (caller instanceof Class) ? (Class<?>) caller : caller.getClass();
		return type.getSimpleName().isEmpty() ? type.getName() : type.getSimpleName();
	}

	public static void show(Object caller, String message) {
		Log.d(getTag(caller), message);
	}

	public static void show(Object caller, Exception exception) {
		Log.e(getTag(caller), String.valueOf(exception.getMessage()), exception);
	}
}
