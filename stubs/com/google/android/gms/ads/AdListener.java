/*
 * Stand-in for the AdMob SDK's AdListener (ads are not served here): the callbacks this app uses.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
