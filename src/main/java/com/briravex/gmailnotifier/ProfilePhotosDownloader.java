/*
 * Fetches and caches profile photos for accounts whose address ends in GMAIL_ACCOUNT_SUFFIX.
 * download derives an identifier from the account and seeds a shared in-memory cache from a PNG
 * kept under the app's files directory. It then starts one background task per identifier per
 * process run. The task fetches a JSON entry, follows the thumbnail location inside it, and stores
 * the downloaded image on disk and in the cache, falling back to the disk copy on any failure.
 * onPostExecute reports the cached drawable to the listener under the full account name, while get
 * serves the cache synchronously.
 */
package com.briravex.gmailnotifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.briravex.utilities.AsyncTaskUtilities;
import com.briravex.utilities.LogUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfilePhotosDownloader extends AsyncTask<Void, Void, Void> {
	/**
	 * The %s placeholder is replaced by the identifier derived from the account.
	 */
	private static final String LOCATION_BASE = "http://picasaweb.google.com/data/entry/api/user/%s?alt=json";
	private static final String GMAIL_ACCOUNT_SUFFIX = "@gmail.com";

	/**
	 * Resolution tokens that doInBackground rewrites in the thumbnail location.
	 */
	private static final int DEFAULT_PHOTOS_RESOLUTION = 64;
	private static final int PREFERRED_PHOTOS_RESOLUTION = 100;

	public interface OnProfilePhotoLoadedListener {
		public void onProfilePhotoLoadedListener(String account, Drawable drawable);
	}

	/**
	 * Shared by all tasks and callers; a null value means a lookup was made but no photo is
	 * available.
	 */
	private static Map<String,Drawable> iCache = Collections.synchronizedMap(new HashMap<String,Drawable>());
	/**
	 * Records identifiers whose download has already been started; it is only touched inside the
	 * synchronized download method.
	 */
	private static Map<String,Boolean> iSessionDownloads = new HashMap<String,Boolean>();
	
	private final Context iContext;
	/**
	 * Used for the remote lookup, as the cache key and as the file name, whereas the application
	 * identifier is the full account passed back to the listener.
	 */
	private final String iRemotePhotoIdentifier;
	private final String iApplicationPhotoIdentifier;
	private final OnProfilePhotoLoadedListener iListener;
	
	ProfilePhotosDownloader(Context context, String remotePhotoIdentifier, String applicationPhotoIdentifier, OnProfilePhotoLoadedListener listener) {
		iContext = context;
		iRemotePhotoIdentifier = remotePhotoIdentifier;
		iApplicationPhotoIdentifier = applicationPhotoIdentifier;
		iListener = listener;
	}
	
	/**
	 * Returns the response body only for status 200 or 201, decoded as ISO-8859-1 with each line
	 * followed by a newline. Any other status or any exception yields null. Connect and read
	 * timeouts are 30 seconds each.
	 */
	private String fetchLocation(String identifier) {
		String data = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) (new URL(String.format(LOCATION_BASE, identifier))).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-length", "0");
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.connect();
			int status = conn.getResponseCode();
			if ((status == HttpURLConnection.HTTP_OK) || (status == HttpURLConnection.HTTP_CREATED)) {
				InputStream inputStream = conn.getInputStream();
				if (inputStream != null) {
					try {
						InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "iso-8859-1");
						if (inputStreamReader != null) {
							try {
								BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 1024);
								if (bufferedReader != null) {
									try {
										StringBuilder sb = new StringBuilder();
										String line = null;
										while ((line = bufferedReader.readLine()) != null)
											sb.append(line + "\n");
										data = sb.toString();
									} catch (Exception e) {
										LogUtilities.show(this, e);
									} finally {
										bufferedReader.close();
									}
								}
							} catch (Exception e) {
								LogUtilities.show(this, e);
							} finally {
								inputStreamReader.close();
							}
						}
					} catch (Exception e) {
						LogUtilities.show(this, e);
					} finally {
						inputStream.close();
					}
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			LogUtilities.show(this, e);
		}
		return data;
	}
	
	/**
	 * Opens the location with a 15-second connect timeout and decodes the stream. Returns null if
	 * the connection fails or the bytes cannot be decoded as an image.
	 */
	private Drawable getDrawableFromInternet(String location) {
		Drawable result = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) (new URL(location)).openConnection();
			conn.setConnectTimeout(15000);
			conn.connect();
			try {
				InputStream inputStream = conn.getInputStream();
				if (inputStream != null) {
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					if (bitmap != null) result = new BitmapDrawable(iContext.getResources(), bitmap);
				}
			} catch (Exception e) {
				LogUtilities.show(this, e);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			LogUtilities.show(this, e);
		}
		return result;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			LogUtilities.show(this, String.format("Trying to download photo info for '%s'", iRemotePhotoIdentifier));
			String data = fetchLocation(iRemotePhotoIdentifier);
			// A null or empty body goes straight to the catch block and the disk fallback.
			if ((data == null) || (data.isEmpty())) throw new Exception(String.format("Can't fetch data for %s", iRemotePhotoIdentifier));
			JSONObject object = (new JSONObject(data)).optJSONObject("entry");
			if (object != null) {
				// The path walked is entry, then gphoto$thumbnail, then its $t string; a missing
				// object at any level counts as a format error.
				object = object.optJSONObject("gphoto$thumbnail");
				if (object != null) {
					String location = object.optString("$t");
					if (location != null) {
						LogUtilities.show(this, String.format("Trying to download photo for '%s'", iRemotePhotoIdentifier));
						// Try a larger thumbnail first, then fall back to the one returned by the service
						Drawable drawable = getDrawableFromInternet(location.replace(String.format("s%d-c", DEFAULT_PHOTOS_RESOLUTION), String.format("s%d-c", PREFERRED_PHOTOS_RESOLUTION)));
						if (drawable == null) drawable = getDrawableFromInternet(location);
						if (drawable == null) throw new Exception(String.format("Can't download photo for %s", iRemotePhotoIdentifier));
						// The file is written before the cache entry replaces the copy seeded by
						// download.
						storeToFile(iContext, iRemotePhotoIdentifier, drawable);
						LogUtilities.show(this, String.format("Photo for '%s' has been downloaded", iRemotePhotoIdentifier));
						iCache.put(iRemotePhotoIdentifier, drawable);
					} else {
						throw new Exception("Result hasn't the correct format");
					}
				} else {
					throw new Exception("Result hasn't the correct format");
				}
			} else {
				throw new Exception("Result hasn't the correct format");
			}
		} catch (Exception e) {
			LogUtilities.show(this, e);
			// On failure the cache entry is replaced with the disk copy, or with null when no file
			// exists or it cannot be read.
			iCache.put(iRemotePhotoIdentifier, loadFromFile(iContext, iRemotePhotoIdentifier));
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the main thread after doInBackground, so the listener gets whatever the cache
		// holds for the identifier at that point.
		if (iListener != null) iListener.onProfilePhotoLoadedListener(iApplicationPhotoIdentifier, iCache.get(iRemotePhotoIdentifier));
	}
	
	private static File getPhotoFile(Context context, String identifier) {
		// Photos are stored at photos/<identifier> under the app's private files directory.
		return new File(new File(context.getFilesDir(), "photos"), identifier);
	}
	
	private static Drawable loadFromFile(Context context, String identifier) {
		File file = getPhotoFile(context, identifier);
		if (file.exists()) 
			try {
				return Drawable.createFromPath(file.getPath());
			} catch (Exception e) {
				LogUtilities.show(ProfilePhotosDownloader.class, e);
			}
		return null;
	}

	private static void storeToFile(Context context, String identifier, Drawable drawable) {
		try {
			File file = getPhotoFile(context, identifier);
			// Creates the photos directory on the first write.
			file.getParentFile().mkdirs();
			// The drawable must be a BitmapDrawable, as getDrawableFromInternet produces, and is
			// written as PNG. A failed cast or compress is logged, and the stream is still flushed
			// and closed.
			FileOutputStream stream = new FileOutputStream(file);
			if (stream != null) {
				try {
					((BitmapDrawable)drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
				} catch (Exception e) {
					LogUtilities.show(ProfilePhotosDownloader.class, e);
				} finally {
					stream.flush();
					stream.close();
				}
			}
		} catch (Exception e) {
			LogUtilities.show(ProfilePhotosDownloader.class, e);
		}
	}

	private static String getIdentifier(String account) {
		return ((account != null) && (account.endsWith(GMAIL_ACCOUNT_SUFFIX))) ? account.substring(0, account.length() - GMAIL_ACCOUNT_SUFFIX.length()) : null;
	}
	
	/**
	 * Synchronized on the class, as get is, which guards iSessionDownloads and the
	 * containsKey-then-put sequences on the cache.
	 */
	public static synchronized void download(Context context, String account, OnProfilePhotoLoadedListener listener) {
		String identifier = getIdentifier(account);
		if (identifier != null) {
			// Each account is downloaded at most once per session; later calls are served from the cache
			if (!iSessionDownloads.containsKey(identifier)) {
				iSessionDownloads.put(identifier, true);
				// Seeding from disk lets get and repeat calls return a stored photo while the
				// download runs.
				iCache.put(identifier, loadFromFile(context, identifier));
				AsyncTaskUtilities.execute(new ProfilePhotosDownloader(context, identifier, account, listener));
			} else {
				// Repeat calls answer at once on the caller's thread with the cached value. That
				// value may still be the disk copy, or null, if the first task has not finished.
				if (listener != null) listener.onProfilePhotoLoadedListener(account, iCache.get(identifier));
			}
		}
	}
	
	public static synchronized Drawable get(Context context, String account) {
		Drawable drawable = null;
		String identifier = getIdentifier(account);
		if (identifier != null) {
			// Reads from disk only when the key is absent, so a cached null is returned without
			// touching the disk again.
			if (!iCache.containsKey(identifier)) iCache.put(identifier, loadFromFile(context, identifier));
			drawable = iCache.get(identifier);
		}
		return drawable;
	}
}
