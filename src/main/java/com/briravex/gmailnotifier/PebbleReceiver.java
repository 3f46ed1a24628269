/*
 * Tracks whether a paired watch is connected, based on two broadcast actions. The connected action
 * stores true under the key; the disconnected action removes the key, so later reads fall back to
 * their default.
 */
package com.briravex.gmailnotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briravex.utilities.LogUtilities;

public class PebbleReceiver extends BroadcastReceiver {
	
    public void onReceive (Context context, Intent intent) {
    	LogUtilities.show(this, "Received event " + intent.getAction());
		if (intent.getAction().equals("com.getpebble.action.PEBBLE_CONNECTED")) ApplicationPreferences.putBoolean(context, ApplicationPreferences.PEBBLE_IS_CONNECTED_KEY, true);
		else if (intent.getAction().equals("com.getpebble.action.PEBBLE_DISCONNECTED")) ApplicationPreferences.removeKey(context, ApplicationPreferences.PEBBLE_IS_CONNECTED_KEY);
    }
}
