package com.briravex.gmailnotifier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.BillingService;
import com.briravex.utilities.LogUtilities;

/**
 * Keeps the billing availability and whether the pro version is owned, and broadcasts each change.
 */
public class InAppPurchaseObserver implements BillingService.Listener {
	public static final String ACTION_PRO_VERSION_STATE_CHANGED = InAppPurchaseObserver.class.getName() + ".PRO_VERSION_STATE_CHANGED";
	public static final String ACTION_BILLING_AVAILABILITY_STATE_CHANGED = InAppPurchaseObserver.class.getName() + ".BILLING_AVAILABILITY_STATE_CHANGED";
	private static final String PRO_VERSION_ITEM = "pro_version";
	private static final int PURCHASE_REQUEST_CODE = 301;

	private final Context iContext;
	private boolean iBillingAvailable = false;
	private boolean iProVersionPurchased = false;

	public InAppPurchaseObserver(Context context) {
		iContext = context;
		BillingService.setListener(this);
		onBillingStateChanged();
		LogUtilities.show(this, "Class created");
	}

	public void onBillingStateChanged() {
		boolean available = BillingService.isBillingAvailable(iContext);
		boolean purchased = BillingService.isPurchased(iContext, PRO_VERSION_ITEM);
		if (available != iBillingAvailable) {
			iBillingAvailable = available;
			iContext.sendBroadcast(new Intent(ACTION_BILLING_AVAILABILITY_STATE_CHANGED));
		}
		if (purchased != iProVersionPurchased) {
			iProVersionPurchased = purchased;
			iContext.sendBroadcast(new Intent(ACTION_PRO_VERSION_STATE_CHANGED));
		}
	}

	public boolean isBillingAvailable() { return iBillingAvailable; }

	public boolean isProVersionPurchased() { return iProVersionPurchased; }

	public void buy(Activity activity) { BillingService.purchase(activity, PRO_VERSION_ITEM, PURCHASE_REQUEST_CODE); }

	/**
	 * The purchase flow's result: the owned state is read again.
	 */
	public void onActivityResult(int request_code, int result_code, Intent intent) {
		if (request_code == PURCHASE_REQUEST_CODE) onBillingStateChanged();
	}
}
