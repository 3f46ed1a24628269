package com.briravex.gmailnotifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateUtils;

import com.google.android.gm.contentprovider.GmailContract;
import com.briravex.dialogs.SelectTimeDialog;
import com.briravex.utilities.AlarmsReceiver;
import com.briravex.utilities.DrawableUtilities;
import com.briravex.utilities.EnhancedBroadcastReceiver;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.NumberUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the inbox (or priority inbox) unread count of each enabled account through Gmail's label
 * provider and notifies of new mail with that account's settings.
 */
public class MainService extends Service {
	public static final String ACTION_SERVICE_STARTED = MainService.class.getName() + ".SERVICE_STARTED";
	public static final String ACTION_SERVICE_STOPPED = MainService.class.getName() + ".SERVICE_STOPPED";
	private static final String PEBBLE_SEND_NOTIFICATION_ACTION = "com.getpebble.action.SEND_NOTIFICATION";
	private static final String ALARM_IDENTIFIER_PREFIX = "account-alarm-";
	private static final long IN_CALL_RETRY_DELAY = 30 * DateUtils.SECOND_IN_MILLIS;
	private static final long[] VIBRATION_PATTERN = { 0, 500, 250, 500 };

	private final List<AccountWatch> iWatches = new ArrayList<AccountWatch>();
	private MainServiceBroadcastReceiver iReceiver;

	/**
	 * Starts the service when active is true, stops it otherwise.
	 */
	public static void setState(Context context, boolean active) {
		Intent intent = new Intent(context, MainService.class);
		if (active) context.startService(intent);
		else context.stopService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		iReceiver = new MainServiceBroadcastReceiver(this);
		iReceiver.enable(new String[] { ApplicationPreferences.ACCOUNT_PREFERENCES_CHANGED_ACTION, ApplicationPreferences.ACCOUNT_PREFERENCES_REMOVED_ACTION });
		LogUtilities.show(this, "Class created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int start_id) {
		setUpWatches();
		sendBroadcast(new Intent(ACTION_SERVICE_STARTED));
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		iReceiver.disable();
		stopWatches(true);
		sendBroadcast(new Intent(ACTION_SERVICE_STOPPED));
		LogUtilities.show(this, "Class destroyed");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) { return null; }

	/**
	 * One watch for each account at index 0 to count-1 that is enabled and not marked removed.
	 */
	private void setUpWatches() {
		stopWatches(false);
		SharedPreferences preferences = ApplicationPreferences.getPreferences(this);
		for (int i = 0; i < ApplicationPreferences.AccountPreferences.getAccountsCount(this); i++) {
			if (preferences.getBoolean(ApplicationPreferences.AccountPreferences.getAccountItemKey(ApplicationPreferences.ENABLE_ACCOUNT_MONITORIZATION_KEY, i), ApplicationPreferences.ENABLE_ACCOUNT_MONITORIZATION_DEFAULT) &&
					!preferences.getBoolean(ApplicationPreferences.AccountPreferences.getAccountItemKey(ApplicationPreferences.ACCOUNT_REMOVED_KEY, i), false)) {
				AccountWatch watch = new AccountWatch(i);
				if (watch.start()) iWatches.add(watch);
			}
		}
	}

	private void stopWatches(boolean remove_notifications) {
		for (AccountWatch watch : iWatches) watch.stop(remove_notifications);
		iWatches.clear();
	}

	private boolean isInCall() {
		int mode = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getMode();
		return (mode == AudioManager.MODE_IN_CALL) || (mode == AudioManager.MODE_IN_COMMUNICATION);
	}

	/**
	 * Follows one account's label: a higher unread count alerts, zero clears the notification.
	 * Its alarm repeats the alert, or retries one delayed by a call.
	 */
	private class AccountWatch extends ContentObserver implements AlarmsReceiver.AlarmReceiverObserver {
		private final int iIndex;
		private final String iAccount;
		private Uri iLabelUri = null;
		private int iCount = 0;
		private int iRepeatsDone = 0;
		private boolean iAlertDelayed = false;

		AccountWatch(int index) {
			super(new Handler(Looper.getMainLooper()));
			iIndex = index;
			iAccount = getString(ApplicationPreferences.MONITORIZED_ACCOUNT_KEY, "");
		}

		private String getString(String key, String default_value) { return ApplicationPreferences.getPreferences(MainService.this).getString(ApplicationPreferences.AccountPreferences.getAccountItemKey(key, iIndex), default_value); }

		private boolean getBoolean(String key, boolean default_value) { return ApplicationPreferences.getBoolean(MainService.this, ApplicationPreferences.AccountPreferences.getAccountItemKey(key, iIndex), default_value); }

		private String getAlarmIdentifier() { return ALARM_IDENTIFIER_PREFIX + iIndex; }

		/**
		 * Finds the inbox, or the priority inbox, in the account's labels, reads its unread count
		 * as the starting count and registers for its changes.
		 */
		boolean start() {
			String canonical_name = getBoolean(ApplicationPreferences.USE_PRIORITY_INBOX_KEY, ApplicationPreferences.USE_PRIORITY_INBOX_DEFAULT) ?
					GmailContract.Labels.LabelCanonicalNames.CANONICAL_NAME_PRIORITY_INBOX : GmailContract.Labels.LabelCanonicalNames.CANONICAL_NAME_INBOX;
			try {
				Cursor cursor = getContentResolver().query(GmailContract.Labels.getLabelsUri(iAccount), new String[] { GmailContract.Labels.CANONICAL_NAME, GmailContract.Labels.URI }, null, null, null);
				try {
					while ((iLabelUri == null) && cursor.moveToNext())
						if (canonical_name.equals(cursor.getString(0))) iLabelUri = Uri.parse(cursor.getString(1));
				} finally {
					cursor.close();
				}
				if (iLabelUri == null) throw new Exception(String.format("No label %s for %s", canonical_name, iAccount));
				iCount = readCount();
				getContentResolver().registerContentObserver(iLabelUri, false, this);
				return true;
			} catch (Exception e) {
				LogUtilities.show(this, e);
			}
			return false;
		}

		void stop(boolean remove_notification) {
			getContentResolver().unregisterContentObserver(this);
			AlarmsReceiver.cancel(MainService.this, getAlarmIdentifier());
			if (remove_notification) cancelNotification();
		}

		private int readCount() {
			Cursor cursor = getContentResolver().query(iLabelUri, new String[] { GmailContract.Labels.NUM_UNREAD_CONVERSATIONS }, null, null, null);
			try {
				return cursor.moveToFirst() ? cursor.getInt(0) : 0;
			} finally {
				cursor.close();
			}
		}

		private void cancelNotification() { ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(iIndex); }

		@Override
		public void onChange(boolean self_change) {
			int count = readCount();
			if (count > iCount) {
				iCount = count;
				iRepeatsDone = 0;
				alert();
			} else if (count == 0) {
				AlarmsReceiver.cancel(MainService.this, getAlarmIdentifier());
				cancelNotification();
			}
			iCount = count;
		}

		/**
		 * A call delayed the alert, or a repeat is due; when the repeats have run out, the
		 * notification may be removed.
		 */
		public void onAlarm() {
			if (iCount == 0) return;
			String repeats_count = getString(ApplicationPreferences.REPEATS_COUNT_KEY, ApplicationPreferences.REPEATS_COUNT_DEFAULT);
			if (iAlertDelayed) {
				alert();
			} else if (repeats_count.equals(ApplicationPreferences.REPEATS_UNTIL_ALL_READ_VALUE) || (iRepeatsDone < NumberUtilities.parseInt(repeats_count))) {
				iRepeatsDone++;
				alert();
			} else if (getBoolean(ApplicationPreferences.WHEN_REPEATS_END_STOP_ALL_KEY, ApplicationPreferences.WHEN_REPEATS_END_STOP_ALL_DEFAULT)) {
				cancelNotification();
			}
		}

		private void alert() {
			if (ApplicationPreferences.getBoolean(MainService.this, ApplicationPreferences.DELAY_NOTIFICATIONS_IF_IN_CALL_KEY, ApplicationPreferences.DELAY_NOTIFICATIONS_IF_IN_CALL_DEFAULT) && isInCall()) {
				iAlertDelayed = true;
				AlarmsReceiver.schedule(MainService.this, this, getAlarmIdentifier(), IN_CALL_RETRY_DELAY);
				return;
			}
			iAlertDelayed = false;
			boolean silent_hours = SelectTimeDialog.inRange(getString(ApplicationPreferences.SILENT_HOURS_BEGIN_KEY, ApplicationPreferences.SILENT_HOURS_BEGIN_DEFAULT),
					getString(ApplicationPreferences.SILENT_HOURS_END_KEY, ApplicationPreferences.SILENT_HOURS_END_DEFAULT), SelectTimeDialog.getTimeFromNow());
			boolean pebble_connected = ApplicationPreferences.getBoolean(MainService.this, ApplicationPreferences.PEBBLE_IS_CONNECTED_KEY, false);
			boolean pebble_silence = pebble_connected && getBoolean(ApplicationPreferences.SILENT_IF_PEBBLE_CONNECTED_KEY, ApplicationPreferences.SILENT_IF_PEBBLE_CONNECTED_DEFAULT);
			String text = MainService.this.getString(R.string.new_mail, iCount);

			Notification.Builder builder = new Notification.Builder(MainService.this)
					.setSmallIcon(android.R.drawable.sym_action_email)
					.setContentTitle(iAccount)
					.setContentText(text)
					.setNumber(iCount)
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(MainService.this, iIndex, new Intent(MainService.this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
			Bitmap photo = DrawableUtilities.toBitmap(ProfilePhotosDownloader.get(MainService.this, iAccount));
			if (photo != null) builder.setLargeIcon(photo);
			String ringtone = getString(ApplicationPreferences.RINGTONE_KEY, ApplicationPreferences.RINGTONE_DEFAULT);
			if ((ringtone != null) && (ringtone.length() > 0) && !pebble_silence && !(silent_hours && getBoolean(ApplicationPreferences.SILENT_RINGTONE_KEY, ApplicationPreferences.SILENT_RINGTONE_DEFAULT)))
				builder.setSound(Uri.parse(ringtone));
			if (!pebble_silence && !(silent_hours && getBoolean(ApplicationPreferences.SILENT_VIBRATION_KEY, ApplicationPreferences.SILENT_VIBRATION_DEFAULT))) {
				String vibration = getString(ApplicationPreferences.VIBRATION_KEY, ApplicationPreferences.VIBRATION_DEFAULT);
				if (vibration.equals(ApplicationPreferences.VIBRATION_ON_VALUE)) builder.setVibrate(VIBRATION_PATTERN);
				else if (vibration.equals(ApplicationPreferences.VIBRATION_USE_PHONE_SETTING_VALUE)) builder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
			String led_color = getString(ApplicationPreferences.LED_COLOR_KEY, ApplicationPreferences.LED_COLOR_DEFAULT);
			if (!led_color.equals(ApplicationPreferences.LED_COLOR_NO_LED_VALUE) && !(silent_hours && getBoolean(ApplicationPreferences.SILENT_LED_KEY, ApplicationPreferences.SILENT_LED_DEFAULT)))
				builder.setLights(Color.parseColor(led_color), 1000, 2000);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(iIndex, builder.build());

			if (getBoolean(ApplicationPreferences.NOTIFY_IN_PEBBLE_KEY, ApplicationPreferences.NOTIFY_IN_PEBBLE_DEFAULT) && !(silent_hours && getBoolean(ApplicationPreferences.SILENT_SEND_TO_PEBBLE_KEY, ApplicationPreferences.SILENT_SEND_TO_PEBBLE_DEFAULT))) sendToPebble(text);

			String repeats_count = getString(ApplicationPreferences.REPEATS_COUNT_KEY, ApplicationPreferences.REPEATS_COUNT_DEFAULT);
			boolean one_time = pebble_connected && getBoolean(ApplicationPreferences.NOTIFY_ONLY_ONE_TIME_IF_PEBBLE_KEY, ApplicationPreferences.NOTIFY_ONLY_ONE_TIME_IF_PEBBLE_DEFAULT);
			if (!one_time && (repeats_count.equals(ApplicationPreferences.REPEATS_UNTIL_ALL_READ_VALUE) || (iRepeatsDone < NumberUtilities.parseInt(repeats_count)) ||
					getBoolean(ApplicationPreferences.WHEN_REPEATS_END_STOP_ALL_KEY, ApplicationPreferences.WHEN_REPEATS_END_STOP_ALL_DEFAULT)))
				AlarmsReceiver.schedule(MainService.this, this, getAlarmIdentifier(), NumberUtilities.parseLong(getString(ApplicationPreferences.REPEATS_INTERVAL_KEY, ApplicationPreferences.REPEATS_INTERVAL_DEFAULT)) * DateUtils.SECOND_IN_MILLIS);
		}

		/**
		 * The Pebble app's notification intent: a JSON list of one title and body.
		 */
		private void sendToPebble(String text) {
			try {
				JSONObject notification = new JSONObject().put("title", iAccount).put("body", text);
				sendBroadcast(new Intent(PEBBLE_SEND_NOTIFICATION_ACTION).putExtra("messageType", "PEBBLE_ALERT")
						.putExtra("sender", MainService.this.getString(R.string.app_name)).putExtra("notificationData", new JSONArray().put(notification).toString()));
			} catch (Exception e) {
				LogUtilities.show(this, e);
			}
		}
	}

	private class MainServiceBroadcastReceiver extends EnhancedBroadcastReceiver {
		public MainServiceBroadcastReceiver(Context context) { super(context); }

		public void onReceive(Context context, Intent intent) {
			LogUtilities.show(this, "Received event " + intent.getAction());
			setUpWatches();
		}
	}
}
