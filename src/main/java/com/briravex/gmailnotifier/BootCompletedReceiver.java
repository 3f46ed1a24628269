/*
 * Turns the main service on after the device boots, provided the stored enabled flag is set.
 */
package com.briravex.gmailnotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briravex.utilities.LogUtilities;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtilities.show(this, "Received event " + intent.getAction());
		// The flag defaults to false, so nothing starts until it has been saved as true.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && (ApplicationPreferences.getPreferences(context).getBoolean(ApplicationPreferences.SERVICE_ENABLED_KEY, false))) {
			MainService.setState(context, true);
		}
	}
}
