/*
 * Schedules one-shot wake-up alarms keyed by string identifiers and routes each firing back to an
 * in-memory observer. scheduleAtTime registers the observer and appends the identifier to a
 * newline-joined list in the default shared preferences, where its index becomes the PendingIntent
 * request code. It also stores a per-alarm key and then arms an RTC_WAKEUP alarm. When the
 * broadcast arrives, onReceive drops the observer and its key, then calls onAlarm, or
 * Main.onUnknownAlarm if the observer is gone. A clock or time-zone change cancels every stored
 * alarm and hands each identifier to Main.onUnknownAlarm.
 */
package com.briravex.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.briravex.gmailnotifier.Main;

import java.util.HashMap;
import java.util.List;

public class AlarmsReceiver extends BroadcastReceiver {
	public static final String ALARM_SCHEDULED_RECEIVER = "receiver";
	private static final String ALARM_SCHEDULED_PREFIX = "alarm-scheduled-";
	private static final String ACTION_ALARM_SCHEDULED = AlarmsReceiver.class.getName() + ".ALARM_SCHEDULED";
	private static final String ALARM_IDENTIFIERS_KEY = "alarms-identifiers";

	/**
	 * Held only in memory, so the map is empty after the process restarts even though the
	 * preference keys survive; onReceive then falls back to Main.onUnknownAlarm.
	 */
	private static HashMap<String,AlarmReceiverObserver> iObservers = new HashMap<String,AlarmReceiverObserver>();

	private static synchronized void addObserver(Context context, String id, AlarmReceiverObserver observer) {
		iObservers.put(id, observer);
		// Identifiers are only ever appended, so each one keeps a stable index; for example, with
		// "a\nb" stored, adding "c" gives it index 2.
		List<String> identifiers = ListUtilities.getStrings(PreferenceManager.getDefaultSharedPreferences(context).getString(ALARM_IDENTIFIERS_KEY, ""));
		if (identifiers.indexOf(id)<0) {
			identifiers.add(id);
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ALARM_IDENTIFIERS_KEY, ListUtilities.getString(identifiers)).commit();
		}
	}
	
	private static synchronized AlarmReceiverObserver removeObserver(String id) { return iObservers.remove(id); }
	
	private static void removePersistedAlarm(Context context, String identifier) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(String.format("%s%s", ALARM_SCHEDULED_PREFIX, identifier)).commit();
	}
	
	private static void persistAlarm(Context context, String identifier) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(String.format("%s%s", ALARM_SCHEDULED_PREFIX, identifier), identifier).commit();
	}
	
	private static PendingIntent getPendingIntent(Context context, String id) {
		Intent intent = new Intent(context, AlarmsReceiver.class);
		intent.setAction(ACTION_ALARM_SCHEDULED);
		intent.putExtra(ALARM_SCHEDULED_RECEIVER, id);
		// The request code is the identifier's index in the persisted list, so different
		// identifiers get different PendingIntents, and rescheduling the same one replaces its
		// extras through FLAG_UPDATE_CURRENT. An identifier that was never scheduled gets -1.
		return PendingIntent.getBroadcast(context, ListUtilities.getStrings(PreferenceManager.getDefaultSharedPreferences(context).getString(ALARM_IDENTIFIERS_KEY, "")).indexOf(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	AlarmReceiverObserver observer;
    	String action = intent.getAction();
    	if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
    		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    		for (String key : preferences.getAll().keySet()) {
    			if (key.startsWith(ALARM_SCHEDULED_PREFIX)) {
					String identifier = preferences.getString(key, null);
					// cancel also clears the AlarmManager entry and the observer for this
					// identifier before the key is removed here.
					AlarmsReceiver.cancel(context, identifier);
					preferences.edit().remove(key).commit();
					// A false result stops the loop, so any later stored alarms keep their keys
					// and are not cancelled.
					if (! Main.onUnknownAlarm(context, identifier)) return;
    			}
    		}
		} else {
			LogUtilities.show(this, "Received event " + action);
			String identifier = intent.getStringExtra(ALARM_SCHEDULED_RECEIVER);
			// The observer is taken out before dispatch, so each alarm fires at most once and
			// hasPendingAlarms turns false for it.
			observer = removeObserver(identifier);
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove(String.format("%s%s", ALARM_SCHEDULED_PREFIX, identifier)).commit();
			LogUtilities.show(this, "Received a alarm for observer identified by " + identifier);
			if (observer != null) {
				LogUtilities.show(this, "Notifing to observer");
				observer.onAlarm();
			} else {
				LogUtilities.show(this, "Observer not found, sending notification to application");
				Main.onUnknownAlarm(context, identifier);
			}
		}
    }
    
    public static void scheduleAtTime(Context context, AlarmReceiverObserver observer, String identifier, long timeInMillis) {
    	addObserver(context, identifier, observer);
    	persistAlarm(context, identifier);
    	// From KitKat on, set may be deferred or batched, so setExact is used there to keep the
    	// requested time.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, timeInMillis, getPendingIntent(context, identifier));
    	else ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, timeInMillis, getPendingIntent(context, identifier));
		LogUtilities.show(AlarmsReceiver.class, String.format("Added alarm for observer '%s' at %s (now is %s)", identifier, TimeUtilities.getTimeString(timeInMillis), TimeUtilities.getNowString()));
    }
    
    /**
     * Delay is relative to the wall clock; 60000 schedules the alarm one minute from now.
     */
    public static void schedule(Context context, AlarmReceiverObserver observer, String identifier, long miliseconds) {
    	scheduleAtTime(context, observer, identifier, System.currentTimeMillis() + miliseconds);
    }
	
    /**
     * Removes the stored key, the system alarm and the observer; any one of these may already be
     * absent.
     */
    public static void cancel(Context context, String identifier) {
    	removePersistedAlarm(context, identifier);
    	((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getPendingIntent(context, identifier));
    	removeObserver(identifier);
		LogUtilities.show(AlarmsReceiver.class, "Removed alarms for observer identified by " + identifier);
    }
    
    /**
     * Reads only the in-memory map, so it reports false after a process restart even when an alarm
     * is still stored.
     */
    public static boolean hasPendingAlarms(String id) { return iObservers.get(id) != null; }
  
    public interface AlarmReceiverObserver {
    	void onAlarm();
    }
}
