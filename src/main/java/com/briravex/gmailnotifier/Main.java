package com.briravex.gmailnotifier;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.PackageManagerUtilities;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The application: prepares the preferences at start and answers the activities' questions about
 * runtime permissions, the pro version and the registration key.
 */
public class Main extends Application {
	private static final int PERMISSIONS_REQUEST_CODE = 201;
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	private static final String[] REQUIRED_PERMISSIONS = { Manifest.permission.GET_ACCOUNTS, "com.google.android.gm.permission.READ_CONTENT_PROVIDER" };

	private static Main iInstance = null;

	private InAppPurchaseObserver iInAppPurchaseObserver;
	private boolean iPermissionsRequested = false;

	public static Main getInstance() { return iInstance; }

	@Override
	public void onCreate() {
		super.onCreate();
		iInstance = this;
		ApplicationPreferences.initialize(this);
		iInAppPurchaseObserver = new InAppPurchaseObserver(this);
		LogUtilities.show(this, "Class created");
	}

	private String[] getMissingPermissions() {
		List<String> missing = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			for (String permission : REQUIRED_PERMISSIONS)
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
		return missing.toArray(new String[0]);
	}

	/**
	 * False while the cookie consent page is open. With the consent given, asks once for the
	 * missing runtime permissions and returns true.
	 */
	public boolean checkRunnable(Activity activity) {
		if (AdsUtilities.showCookiesConsentDialogIfNeeded(activity)) return false;
		String[] missing = getMissingPermissions();
		if ((missing.length > 0) && !iPermissionsRequested) {
			iPermissionsRequested = true;
			activity.requestPermissions(missing, PERMISSIONS_REQUEST_CODE);
		}
		return true;
	}

	public boolean isRunnableChecked() { return getMissingPermissions().length == 0; }

	/**
	 * True when this answers Main's own request and every permission was granted.
	 */
	public boolean onRequestPermissionsResult(Activity activity, int request_code, String[] requested_permissions, int[] grant_results) {
		if (request_code != PERMISSIONS_REQUEST_CODE) return false;
		for (int result : grant_results) if (result != PackageManager.PERMISSION_GRANTED) return false;
		return isRunnableChecked();
	}

	/**
	 * The names of the device's Google accounts, e.g. { "someone@gmail.com" }.
	 */
	public String[] getRegistrationAvailableAccounts() {
		Account[] accounts = AccountManager.get(this).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
		String[] result = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) result[i] = accounts[i].name;
		return result;
	}

	/**
	 * The stored key must be the digest of the stored account, one of the device's Google
	 * accounts, and of this app's signature.
	 */
	public boolean isRegistrationKeyValid() {
		String account = ApplicationPreferences.getPreferences(this).getString(ApplicationPreferences.PRO_VERSION_ACCOUNT_KEY, null);
		String key = ApplicationPreferences.getPreferences(this).getString(ApplicationPreferences.PRO_VERSION_KEY, null);
		Signature[] signatures = PackageManagerUtilities.getSignature(this, getPackageName());
		if ((account == null) || (key == null) || (signatures == null) || (signatures.length == 0) || !Arrays.asList(getRegistrationAvailableAccounts()).contains(account)) return false;
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((account.toLowerCase() + signatures[0].toCharsString()).getBytes("UTF-8"));
			StringBuilder expected = new StringBuilder();
			for (int i = 0; i < 8; i++) expected.append(String.format("%02X", digest[i]));
			return expected.toString().equalsIgnoreCase(key.replaceAll("[\\s-]", ""));
		} catch (Exception e) {
			LogUtilities.show(this, e);
		}
		return false;
	}

	public boolean hasPayedFor() { return iInAppPurchaseObserver.isProVersionPurchased() || isRegistrationKeyValid(); }

	public boolean canBuyProVersion() { return iInAppPurchaseObserver.isBillingAvailable(); }

	public void buyProVersion(Activity activity) { iInAppPurchaseObserver.buy(activity); }

	public void onActivityResult(int request_code, int result_code, Intent intent) { iInAppPurchaseObserver.onActivityResult(request_code, result_code, intent); }

	/**
	 * An alarm whose observer was lost with its process, or cancelled by a clock change. The
	 * service, when enabled, is started again and sets its watches and alarms up anew.
	 */
	public static boolean onUnknownAlarm(Context context, String identifier) {
		LogUtilities.show(Main.class, "Unknown alarm " + identifier);
		boolean enabled = ApplicationPreferences.getBoolean(context, ApplicationPreferences.SERVICE_ENABLED_KEY, false);
		if (enabled) MainService.setState(context, true);
		return enabled;
	}
}
