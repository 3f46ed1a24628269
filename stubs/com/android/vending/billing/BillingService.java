/*
 * Stand-in for the Google Play billing service (no store on this machine): billing is unavailable
 * and nothing is bought. Only a test's own call to setState changes that; no purchase completes.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

public class BillingService {
	public interface Listener {
		void onBillingStateChanged();
	}

	private static boolean iAvailable = false;
	private static boolean iPurchased = false;
	private static Listener iListener = null;

	public static void setListener(Listener listener) { iListener = listener; }

	public static boolean isBillingAvailable(Context context) { return iAvailable; }

	public static boolean isPurchased(Context context, String item) { return iPurchased; }

	/**
	 * There is no store here, so the flow ends at once with nothing bought.
	 */
	public static void purchase(Activity activity, String item, int request_code) {
	}

	/** For tests only. */
	public static void setState(boolean available, boolean purchased) {
		iAvailable = available;
		iPurchased = purchased;
		if (iListener != null) iListener.onBillingStateChanged();
	}
}
