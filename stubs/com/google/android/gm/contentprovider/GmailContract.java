/*
 * Stand-in for the Gmail app's public content provider contract (a host app, not on this machine),
 * with the members this app uses. GmailLabelsProvider beside it plays the Gmail app's part.
 */
package com.google.android.gm.contentprovider;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;

public final class GmailContract {
	public static final String AUTHORITY = "com.google.android.gm";
	public static final String PERMISSION = "com.google.android.gm.permission.READ_CONTENT_PROVIDER";

	/**
	 * True when a Gmail label provider is installed and this app may read it.
	 */
	public static boolean canReadLabels(Context context) {
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
		if (client == null) return false;
		client.release();
		return context.checkCallingOrSelfPermission(PERMISSION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
	}

	public static final class Labels {
		public static final String CANONICAL_NAME = "canonicalName";
		public static final String NAME = "name";
		public static final String NUM_UNREAD_CONVERSATIONS = "numUnreadConversations";
		public static final String URI = "labelUri";

		/**
		 * content://com.google.android.gm/ACCOUNT/labels
		 */
		public static Uri getLabelsUri(String account) {
			return Uri.parse("content://" + AUTHORITY + "/" + account + "/labels");
		}

		public static final class LabelCanonicalNames {
			public static final String CANONICAL_NAME_INBOX = "^i";
			public static final String CANONICAL_NAME_PRIORITY_INBOX = "^iim";
		}
	}
}
