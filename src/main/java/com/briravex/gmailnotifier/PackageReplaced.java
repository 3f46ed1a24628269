/*
 * Brings the background service back after a package is installed or replaced, using the stored
 * service flag to decide whether it should run.
 */
package com.briravex.gmailnotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briravex.utilities.LogUtilities;

public class PackageReplaced  extends BroadcastReceiver {
    public void onReceive (Context context, Intent intent) {
		LogUtilities.show(this, "Received event " + intent.getAction());
    	if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) || intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
    		// These actions fire for any package, so the package name in the intent data must
    		// match this app's own.
    		if (context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
    			LogUtilities.show(context, "A update of this app has been installed");
    	        if (ApplicationPreferences.getPreferences(context).getBoolean(ApplicationPreferences.SERVICE_ENABLED_KEY, false)) MainService.setState(context, true);
    		}
    	} else if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
	        // Here the service is set to the stored flag, so it is stopped when the flag is off.
	        MainService.setState(context, ApplicationPreferences.getBoolean(context, ApplicationPreferences.SERVICE_ENABLED_KEY, false));
    	}
    }
}
