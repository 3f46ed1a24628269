package com.briravex.gmailnotifier;

import static com.briravex.gmailnotifier.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.briravex.utilities.AlarmsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
	private Uri iInbox;
	private Uri iPriorityInbox;
	private ShadowNotificationManager iNotifications;

	@Before
	public void setUp() {
		ready();
		storeAccount(0, "a@example.com");
		storeAccount(1, "b@example.com");
		iInbox = addLabel("a@example.com", "^i", 0);
		iPriorityInbox = addLabel("a@example.com", "^iim", 0);
		addLabel("b@example.com", "^i", 2);
		set("ringtone_0", "content://settings/system/notification_sound");
		set("vibration_0", "on");
		set("led_color_0", "#FF0000");
		silentHours(false);
		iNotifications = shadowOf(app().getSystemService(NotificationManager.class));
	}

	private void set(String key, String value) { ApplicationPreferences.putString(app(), key, value); }

	/** Silent hours of account 0 around now, or away from it. */
	private void silentHours(boolean now) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		set("silent_hours_begin_0", (now ? (hour + 23) % 24 : (hour + 2) % 24) + ":00");
		set("silent_hours_end_0", (now ? (hour + 1) % 24 : (hour + 3) % 24) + ":59");
	}

	private void startService() { Robolectric.buildService(MainService.class).create().startCommand(0, 1); }

	private Notification notification() { return iNotifications.getNotification(0); }

	private ShadowAlarmManager alarms() { return shadowOf(app().getSystemService(AlarmManager.class)); }

	private void fireAlarm() {
		new AlarmsReceiver().onReceive(app(), shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());
		idle();
	}

	@Test
	public void newMailNotifiesWithTheAccountsSettings() {
		startService();
		assertEquals(0, iNotifications.size());
		setUnread(iInbox, 2);
		assertEquals("a@example.com", notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app().getString(R.string.new_mail, 2), notification().extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(notification().sound);
		assertNotNull(notification().vibrate);
		assertEquals(0xFFFF0000, notification().ledARGB);
		assertEquals(1, iNotifications.size());
	}

	@Test
	public void thePriorityInboxIsWatchedInsteadOfTheInbox() {
		ApplicationPreferences.putBoolean(app(), "use_priority_inbox_0", true);
		startService();
		setUnread(iInbox, 1);
		assertNull(notification());
		setUnread(iPriorityInbox, 1);
		assertNotNull(notification());
	}

	@Test
	public void silentHoursLeaveOutTheChosenParts() {
		silentHours(true);
		startService();
		setUnread(iInbox, 1);
		assertNull(notification().sound);
		assertNull(notification().vibrate);
		assertEquals(0xFFFF0000, notification().ledARGB);
		silentHours(false);
		setUnread(iInbox, 2);
		assertNotNull(notification().sound);
	}

	@Test
	public void aConnectedPebbleSilencesThePhoneAndGetsTheAlert() {
		ApplicationPreferences.putBoolean(app(), ApplicationPreferences.PEBBLE_IS_CONNECTED_KEY, true);
		ApplicationPreferences.putBoolean(app(), "silence_if_pebble_0", true);
		ApplicationPreferences.putBoolean(app(), "notify_in_pebble_0", true);
		startService();
		setUnread(iInbox, 1);
		assertNull(notification().sound);
		assertNull(notification().vibrate);
		Intent pebble = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals("com.getpebble.action.SEND_NOTIFICATION", pebble.getAction());
		assertTrue(pebble.getStringExtra("notificationData").contains("a@example.com"));
	}

	@Test
	public void repeatsAlertAgainUntilTheyRunOutOrAllIsRead() {
		set("repeats_count_0", "1");
		ApplicationPreferences.putBoolean(app(), "when_repeats_end_0", true);
		startService();
		setUnread(iInbox, 1);
		app().getSystemService(NotificationManager.class).cancel(0);
		fireAlarm();
		assertNotNull(notification());
		fireAlarm();
		assertNull(notification());

		setUnread(iInbox, 2);
		assertNotNull(alarms().getNextScheduledAlarm());
		setUnread(iInbox, 0);
		assertNull(notification());
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void inACallTheAlertWaitsForTheRetryAlarm() {
		startService();
		app().getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
		setUnread(iInbox, 1);
		assertNull(notification());
		app().getSystemService(AudioManager.class).setMode(AudioManager.MODE_NORMAL);
		fireAlarm();
		assertNotNull(notification());
	}

	@Test
	public void changedAccountPreferencesSetTheWatchesUpAgain() {
		startService();
		storeAccount(2, "c@example.com");
		Uri inbox = addLabel("c@example.com", "^i", 0);
		ApplicationPreferences.AccountPreferences.endEditAccountPreferences(app(), 2);
		idle();
		setUnread(inbox, 1);
		assertEquals("c@example.com", iNotifications.getNotification(2).extras.getString(Notification.EXTRA_TITLE));
	}
}
