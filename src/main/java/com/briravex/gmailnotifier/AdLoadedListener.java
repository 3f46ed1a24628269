/*
 * Ad listener that, once an ad finishes loading, shows or hides its activity's banner according to
 * payment status.
 */
package com.briravex.gmailnotifier;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

public class AdLoadedListener extends AdListener {
	private final Activity iActivity;
	
	AdLoadedListener(Activity activity) {
		iActivity = activity;
	}

	private Activity getActivity() {
		return iActivity;
	}

	@Override
	public void onAdLoaded () {
		AdsUtilities.onAdsLoaded(getActivity());
	}
}
