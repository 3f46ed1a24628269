/*
 * Wraps a receiver with its own registration state against a stored context, so enable and disable
 * can be called repeatedly without registering twice or unregistering a receiver that is not
 * registered.
 */
package com.briravex.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.List;

public abstract class EnhancedBroadcastReceiver extends BroadcastReceiver {
	private boolean iEnabled;
	private Context iContext;
	
	public EnhancedBroadcastReceiver(Context context) {
		super();
		iContext = context;
		iEnabled = false;
	}
	
	public boolean isEnabled() { return iEnabled; }
	
	public void enable(List<String> actions) {
		if (! iEnabled) {
			// Registers one single-action filter per action; calls while already enabled are
			// ignored, so switching actions needs disable first.
			for (String action : actions) iContext.registerReceiver(this, new IntentFilter(action));
			iEnabled = true;
		}
	}
	
	public void enable(String [] actions) {
		if (! iEnabled) {
			for (String action : actions) iContext.registerReceiver(this, new IntentFilter(action));
			iEnabled = true;
		}
	}
	
	public void disable() {
		if (iEnabled) {
			// A single unregister removes every filter registered for this receiver.
			iContext.unregisterReceiver(this);
			iEnabled = false;
		}
	}
}
