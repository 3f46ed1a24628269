/*
 * Stand-in for the AdMob SDK's AdRequest (ads are not served here): a plain request holder.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	private final List<String> iTestDevices;

	private AdRequest(List<String> test_devices) { iTestDevices = test_devices; }

	public static class Builder {
		private final List<String> iTestDevices = new ArrayList<String>();

		public Builder addTestDevice(String device) {
			iTestDevices.add(device);
			return this;
		}

		public AdRequest build() { return new AdRequest(iTestDevices); }
	}
}
