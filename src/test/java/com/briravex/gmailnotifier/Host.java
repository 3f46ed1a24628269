package com.briravex.gmailnotifier;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gm.contentprovider.GmailContract;
import com.google.android.gm.contentprovider.GmailLabelsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part for the tests and the start: the device's Google accounts, the granted
 * permissions and the Gmail label provider stand-in.
 */
public class Host {
	public static Application app() { return RuntimeEnvironment.getApplication(); }

	public static void addGoogleAccounts(String... names) {
		for (String name : names) shadowOf(AccountManager.get(app())).addAccount(new Account(name, "com.google"));
	}

	public static void grantPermissions() { shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS, GmailContract.PERMISSION); }

	public static void registerGmail() { Robolectric.setupContentProvider(GmailLabelsProvider.class, GmailContract.AUTHORITY); }

	/** Adds a label to the Gmail stand-in; returns its URI. */
	public static Uri addLabel(String account, String canonical_name, int unread) {
		ContentValues values = new ContentValues();
		values.put(GmailContract.Labels.CANONICAL_NAME, canonical_name);
		values.put(GmailContract.Labels.NUM_UNREAD_CONVERSATIONS, unread);
		return app().getContentResolver().insert(GmailContract.Labels.getLabelsUri(account), values);
	}

	/** New mail arrives at (or is read from) a label, as in the Gmail app. */
	public static void setUnread(Uri label, int unread) {
		ContentValues values = new ContentValues();
		values.put(GmailContract.Labels.NUM_UNREAD_CONVERSATIONS, unread);
		app().getContentResolver().update(label, values, null, null);
		idle();
	}

	public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/** Stores an account at index as the account screen does. */
	public static void storeAccount(int index, String name) {
		ApplicationPreferences.AccountPreferences.startEditAccountPreferences(app(), index);
		ApplicationPreferences.putString(app(), ApplicationPreferences.MONITORIZED_ACCOUNT_KEY, name);
		ApplicationPreferences.AccountPreferences.endEditAccountPreferences(app(), index);
	}

	/** The app past its first run: consent given, permissions granted, Gmail present, reminder hidden. */
	public static void ready() {
		AdsUtilities.setCookiesConsentObtained(app());
		ApplicationPreferences.putBoolean(app(), ApplicationPreferences.HIDE_SERVICE_NOT_INITIALIZED_DIALOG_KEY, true);
		grantPermissions();
		registerGmail();
	}
}
