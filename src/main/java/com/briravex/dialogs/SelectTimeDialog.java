/*
 * Provides a dialog for picking a time of day, plus static helpers that parse, compare and convert
 * times written as "H:M" strings. Parsing goes through getTimeParts, which yields null for a null
 * string or one without exactly one colon. The constructor seeds the picker from such a string,
 * and getTime reads it back zero-padded, so the value can be stored and passed to the dialog
 * again. inRange and getTimeFromString build on the same parsed pairs.
 */
package com.briravex.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.briravex.gmailnotifier.R;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.NumberUtilities;

import java.util.GregorianCalendar;

public class SelectTimeDialog extends AlertDialog {
	/**
	 * Set once in initialize; getTime reads it, so it is only valid after construction.
	 */
	private TimePicker iTimePicker;

	SelectTimeDialog (Activity activity) {
		this(activity, null);
	}

	public SelectTimeDialog (Activity activity, String hour) {
		super(activity);
		initialize(hour);
	    LogUtilities.show(this, "Class created");
	}

	@SuppressLint("InflateParams")
	private void initialize (String hour) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.select_time_dialog, null, false);
        // A null or malformed hour leaves parts null, and the picker then starts at 00:00.
        int[] parts = getTimeParts(hour);
        iTimePicker = (TimePicker) layout.findViewById(R.id.time);
        // Android M renamed the hour and minute accessors, so older releases use the
        // getCurrent/setCurrent forms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        	iTimePicker.setCurrentHour((parts == null) ? 0 : parts[0]);
        	iTimePicker.setCurrentMinute((parts == null) ? 0 : parts[1]);
        } else {
            iTimePicker.setHour((parts == null) ? 0 : parts[0]);
            iTimePicker.setMinute((parts == null) ? 0 : parts[1]);
        }          
        setView(layout);
	}

	public String getTime() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return String.format("%02d:%02d", iTimePicker.getCurrentHour(), iTimePicker.getCurrentMinute());
        else return String.format("%02d:%02d", iTimePicker.getHour(), iTimePicker.getMinute());
	}
	
	public static String getTimeFromNow () {
		GregorianCalendar now = new GregorianCalendar();
		now.setTimeInMillis(System.currentTimeMillis());
		return String.format("%d:%02d", now.get(GregorianCalendar.HOUR_OF_DAY), now.get(GregorianCalendar.MINUTE));
	}

	/**
	 * Expects hour in "H:M" form, since parts is dereferenced without a null check.
	 */
	public static long getTimeFromString(String hour, boolean must_be_future) {
		long now = System.currentTimeMillis();
		int[] parts = getTimeParts(hour);
		GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(now);
		date.set(GregorianCalendar.HOUR_OF_DAY, parts[0]);
		date.set(GregorianCalendar.MINUTE, parts[1]);
		date.set(GregorianCalendar.SECOND, 0);
		// Dividing and multiplying by 1000 drops the milliseconds carried over from now, leaving a
		// whole-second instant.
		long result = (date.getTimeInMillis()/1000)*1000;
		// With must_be_future, a time already passed today moves to tomorrow: at 15:00, "14:30"
		// becomes today 14:30 plus 86,400,000 ms.
		if ((result < now)&&(must_be_future)) {
			result += 24*60*60*1000;
		}
		return result;
	}
	
	private static int[] getTimeParts(String hour) {
		int[] aux = null;
		if (hour != null) {
			// "7:5" gives {7, 5}, while "7" or "7:5:0" gives null.
			String[] parts = hour.split(":");
			if (parts.length == 2) {
	        	aux = new int[] { NumberUtilities.parseInt(parts[0]), NumberUtilities.parseInt(parts[1]) };
			}
		}
		return aux;
	}
	
	/**
	 * Orders two {hour, minute} pairs by hour, then minute, returning -1, 0 or 1.
	 */
	private static int compare(int[]  aux1, int[]  aux2) {
		int result = -1;
		if (aux1[0] < aux2[0]) result = -1;
		else if (aux1[0] > aux2[0]) result = 1;
		else {
			if (aux1[1] < aux2[1]) result = -1;
			else if (aux1[1] > aux2[1]) result = 1;
			else result = 0;
		}
		return result;
	}
	
	public static boolean inRange(String start_hour, String stop_hour, String hour_to_check) {
		boolean result = true;
		int[] aux_start = getTimeParts(start_hour);
		int[] aux_stop = getTimeParts(stop_hour);
		int[] aux_hour = getTimeParts(hour_to_check);
		if ((aux_start == null)||(aux_stop == null)||(aux_hour == null)) result = false;
		else {
			int comparison = compare(aux_start, aux_stop);
			// Start before stop is an ordinary inclusive window: 08:00–17:00 holds 08:00 and 17:00
			// but not 17:01.
			if (comparison == -1) {
				if ((compare(aux_start, aux_hour) > 0)||(compare(aux_hour, aux_stop) > 0)) result = false;
			} else if (comparison == 1) {
				if ((compare(aux_start, aux_hour) > 0)&&(compare(aux_hour, aux_stop) > 0)) result = false;
			} else {
				if (compare(aux_start, aux_hour) != 0) result = false;
			}
		}
		return result;
	}
}
