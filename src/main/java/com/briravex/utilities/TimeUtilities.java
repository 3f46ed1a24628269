/*
 * Formats epoch milliseconds as fixed or locale-dependent date strings, and turns a duration into
 * localized day, hour, minute and second phrases.
 */
package com.briravex.utilities;

import android.content.Context;
import android.text.format.DateFormat;

import com.briravex.gmailnotifier.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtilities{
	public static String getTimeString(long millis){
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millis);
		// "kk" is the 1 to 24 hour clock.
		return DateFormat.format("dd/MM/yy kk:mm:ss", calendar.getTime()).toString();
	}

	public static String getNowString(){ return getTimeString(System.currentTimeMillis()); }

	/**
	 * The resource must accept four strings (days, hours, minutes, seconds, each empty or ending
	 * in a space) followed by count.
	 */
	public static String getTimeString(Context context, int resource_id, long time, float count){
		String days = "", hours = "", minutes = "", seconds = "";
		// For 90061000 ms: 25 hours, then 1 minute and 1 second from the remainder.
		int total_hours = (int)(time/(60*60*1000));
		long diff = (time%(60*60*1000));
		int total_minutes = (int)(diff/(60*1000));
		diff = diff%(60*1000);
		int total_seconds = (int)(diff/1000);
		// 25 hours becomes 1 day plus 1 remaining hour.
		if (total_hours > 23){ days = String.format("%s ", context.getString(R.string.days, total_hours/24)); total_hours = total_hours % 24; }
		if (total_hours > 0)hours = String.format("%s ", context.getString(R.string.hours, total_hours));
		if (total_minutes > 0 ) minutes = String.format("%s ", context.getString(R.string.minutes, total_minutes));
		// Seconds are shown when nonzero, or when hours and minutes are both zero, so a zero
		// duration still gives "0 seconds".
		if ((total_seconds > 0) || ((total_hours == 0) && (total_minutes == 0))) seconds = String.format("%s ", context.getString(R.string.seconds, total_seconds));
		return context.getString(resource_id, days, hours, minutes, seconds, count);
	}

	public static String getDateTime(Context context, long time){
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(time);
		Date when = date.getTime();
		// Uses the device's locale date and time formats.
		return String.format("%s %s", DateFormat.getDateFormat(context).format(when), DateFormat.getTimeFormat(context).format(when));
	}
}
