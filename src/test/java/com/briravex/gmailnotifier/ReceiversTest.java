package com.briravex.gmailnotifier;

import static com.briravex.gmailnotifier.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;

import com.briravex.utilities.AlarmsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private void enable(boolean enabled) { ApplicationPreferences.putBoolean(app(), ApplicationPreferences.SERVICE_ENABLED_KEY, enabled); }

	private Intent startedService() { return shadowOf(app()).getNextStartedService(); }

	@Test
	public void bootStartsTheServiceOnlyWhenEnabled() {
		new BootCompletedReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(startedService());
		enable(true);
		new BootCompletedReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(MainService.class.getName(), startedService().getComponent().getClassName());
	}

	@Test
	public void anUpdateOfThisAppAppliesTheStoredState() {
		enable(true);
		new PackageReplaced().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
		assertNull(startedService());
		new PackageReplaced().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app().getPackageName())));
		assertNotNull(startedService());
		new PackageReplaced().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		assertNotNull(startedService());
		enable(false);
		new PackageReplaced().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		assertEquals(MainService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void pebbleConnectionSetsTheFlag() {
		new PebbleReceiver().onReceive(app(), new Intent("com.getpebble.action.PEBBLE_CONNECTED"));
		assertTrue(ApplicationPreferences.getBoolean(app(), ApplicationPreferences.PEBBLE_IS_CONNECTED_KEY, false));
		new PebbleReceiver().onReceive(app(), new Intent("com.getpebble.action.PEBBLE_DISCONNECTED"));
		assertFalse(ApplicationPreferences.getPreferences(app()).contains(ApplicationPreferences.PEBBLE_IS_CONNECTED_KEY));
	}

	private ShadowAlarmManager alarms() { return shadowOf(app().getSystemService(AlarmManager.class)); }

	private void deliver(Intent intent) { new AlarmsReceiver().onReceive(app(), intent); }

	@Test
	public void anAlarmFiresItsObserverOnceThenGoesToMain() {
		final int[] fired = { 0 };
		AlarmsReceiver.schedule(app(), () -> fired[0]++, "test-alarm", 60000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 50000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		deliver(intent);
		assertEquals(1, fired[0]);
		assertFalse(AlarmsReceiver.hasPendingAlarms("test-alarm"));
		deliver(intent);
		assertEquals(1, fired[0]);
		assertNull(startedService());
		enable(true);
		deliver(intent);
		assertEquals(MainService.class.getName(), startedService().getComponent().getClassName());
	}

	@Test
	public void aClockChangeCancelsTheAlarmsAndHandsThemToMain() {
		enable(true);
		AlarmsReceiver.schedule(app(), () -> fail(), "first", 60000);
		AlarmsReceiver.schedule(app(), () -> fail(), "second", 60000);
		AlarmsReceiver.cancel(app(), "second");
		assertEquals(1, alarms().getScheduledAlarms().size());
		deliver(new Intent(Intent.ACTION_TIME_CHANGED));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertFalse(AlarmsReceiver.hasPendingAlarms("first"));
		assertNotNull(startedService());
		assertNull(startedService());
	}
}
