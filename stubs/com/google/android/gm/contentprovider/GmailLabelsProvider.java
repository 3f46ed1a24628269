/*
 * Stand-in for the Gmail app's label provider (authority com.google.android.gm): holds labels per
 * account in memory. insert() on an account's labels URI adds a label (canonicalName, name,
 * numUnreadConversations); update() on a label's URI sets its values; both notify that label's URI.
 * Reading needs the Gmail read permission, as in the Gmail app.
 */
package com.google.android.gm.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GmailLabelsProvider extends ContentProvider {
	private static final String[] COLUMNS = { "_id", GmailContract.Labels.CANONICAL_NAME, GmailContract.Labels.NAME, GmailContract.Labels.NUM_UNREAD_CONVERSATIONS, GmailContract.Labels.URI };
	/** account -> labels, each label a map of the columns */
	private final Map<String, List<ContentValues>> iLabels = new LinkedHashMap<String, List<ContentValues>>();

	@Override
	public boolean onCreate() { return true; }

	/** content://com.google.android.gm/ACCOUNT/labels/ID */
	private List<ContentValues> getLabels(Uri uri) {
		List<ContentValues> labels = iLabels.get(uri.getPathSegments().get(0));
		if (labels == null) iLabels.put(uri.getPathSegments().get(0), labels = new ArrayList<ContentValues>());
		return labels;
	}

	private ContentValues getLabel(Uri uri) {
		if (uri.getPathSegments().size() < 3) return null;
		for (ContentValues label : getLabels(uri)) if (label.getAsString("_id").equals(uri.getLastPathSegment())) return label;
		return null;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (getContext().checkCallingOrSelfPermission(GmailContract.PERMISSION) != android.content.pm.PackageManager.PERMISSION_GRANTED) throw new SecurityException("Permission denied: " + GmailContract.PERMISSION);
		if (projection == null) projection = COLUMNS;
		MatrixCursor cursor = new MatrixCursor(projection);
		ContentValues one = getLabel(uri);
		for (ContentValues label : getLabels(uri)) {
			if ((one != null) && (one != label)) continue;
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) row[i] = label.get(projection[i]);
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> labels = getLabels(uri);
		ContentValues label = new ContentValues(values);
		String id = String.valueOf(labels.size() + 1);
		Uri label_uri = GmailContract.Labels.getLabelsUri(uri.getPathSegments().get(0)).buildUpon().appendPath(id).build();
		label.put("_id", id);
		label.put(GmailContract.Labels.URI, label_uri.toString());
		labels.add(label);
		getContext().getContentResolver().notifyChange(uri, null);
		return label_uri;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues label = getLabel(uri);
		if (label == null) return 0;
		label.putAll(values);
		getContext().getContentResolver().notifyChange(uri, null);
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

	@Override
	public String getType(Uri uri) { return null; }
}
