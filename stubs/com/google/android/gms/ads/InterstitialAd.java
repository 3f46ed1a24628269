/*
 * Stand-in for the AdMob SDK's InterstitialAd (ads are not served here): a requested ad is loaded
 * at once; show() closes it at once, as a user closing it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener iAdListener;
	private boolean iLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String ad_unit_id) {
	}

	public void setAdListener(AdListener listener) { iAdListener = listener; }

	public void loadAd(AdRequest request) {
		iLoaded = true;
		if (iAdListener != null) iAdListener.onAdLoaded();
	}

	public boolean isLoaded() { return iLoaded; }

	public void show() {
		if (iAdListener != null) iAdListener.onAdClosed();
	}
}
