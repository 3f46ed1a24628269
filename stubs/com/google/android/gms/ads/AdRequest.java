/*
 * Stand-in for the AdMob SDK's AdRequest (ads are not served here): a plain request, built as the
 * app builds it.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	public static class Builder {
		public Builder addTestDevice(String device) { return this; }

		public AdRequest build() { return new AdRequest(); }
	}
}
