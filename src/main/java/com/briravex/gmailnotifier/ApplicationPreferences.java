/*
 * Keeps the app's settings in the default shared preferences and manages per-account copies of
 * them. Each account setting is stored under its key plus an index suffix, while the bare key acts
 * as a working slot: an account's settings are copied into it before editing and copied back
 * afterwards, with broadcasts announcing saves and removals. initialize must run first, because it
 * loads the resource-based defaults that every copy falls back on, upgrades stored data by version
 * and purges accounts flagged as removed. The remaining static helpers each read or write a single
 * key, and every write is committed at once.
 */
package com.briravex.gmailnotifier;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

public class ApplicationPreferences {
	/**
	 * Stored as a float, and compared by initialize with VERSION_VALUE to decide whether upgrade
	 * runs.
	 */
	static private final String VERSION_KEY = "version";
	/**
	 * Current data layout version. Stored values below it pass through upgrade, and any other
	 * differing value is simply overwritten.
	 */
	static private final float VERSION_VALUE = 3;
	public static final String SERVICE_ENABLED_KEY = "enabled";
	public static final String HIDE_SERVICE_NOT_INITIALIZED_DIALOG_KEY = "hide-service-not-initialized";
	public final static String DELAY_NOTIFICATIONS_IF_IN_CALL_KEY = "delay_notifications_if_incall";
	/**
	 * Not final: initializeConstants fills this and the other *_DEFAULT fields from string
	 * resources, so they hold false or null until initialize has run.
	 */
	public static boolean DELAY_NOTIFICATIONS_IF_IN_CALL_DEFAULT;
	public final static String USE_PRIORITY_INBOX_KEY = "use_priority_inbox";
	public static boolean USE_PRIORITY_INBOX_DEFAULT;
	public final static String ENABLE_ACCOUNT_MONITORIZATION_KEY = "enable_account_monitorization";
	public static boolean ENABLE_ACCOUNT_MONITORIZATION_DEFAULT;
	public final static String LAST_LICENSE_VERIFICATION_TIME = "last-license-verification-time";
	public final static long LICENSE_GRACE_TIME = 3 * DateUtils.HOUR_IN_MILLIS; // 3
																				// hours
	public final static String PRO_VERSION_KEY = "pro-key";
	public final static String PRO_VERSION_ACCOUNT_KEY = "pro-account";
	public static final String PLAY_STORE_LINK = "https://play.google.com/store/apps/developer?id=RYO+Software";
	// *** Account preferences
	public final static String MONITORIZED_ACCOUNTS_COUNT_KEY = "monitorized_accounts_count";
	public final static String MONITORIZED_ACCOUNT_KEY = "monitorized_account";
	/**
	 * Per-account flag; at startup initialize removes every account whose flag is true.
	 */
	public static final String ACCOUNT_REMOVED_KEY = "account_removed";
	/**
	 * Built from the class name, this becomes
	 * "com.briravex.gmailnotifier.ApplicationPreferences.ACCOUNT_PREFERENCES_CHANGED".
	 */
	public static final String ACCOUNT_PREFERENCES_CHANGED_ACTION = ApplicationPreferences.class.getName()
			+ ".ACCOUNT_PREFERENCES_CHANGED";
	/**
	 * Int extra carrying the slot index that endEditAccountPreferences has just saved.
	 */
	public static final String ACCOUNT_PREFERENCES_CHANGED_INDEX = "index";
	public static final String ACCOUNT_PREFERENCES_REMOVED_ACTION = ApplicationPreferences.class
			.getName() + ".ACCOUNT_PREFERENCES_REMOVED";
	/**
	 * Int extra carrying the index passed to removeAccount; by the time the broadcast goes out,
	 * the accounts after that index have already shifted down by one.
	 */
	public static final String ACCOUNT_PREFERENCES_REMOVED_INDEX = "index";
	/**
	 * Static helpers that move a whole account's settings between indexed slots and the unindexed
	 * working slot, keeping the account count in step.
	 */
	public static class AccountPreferences {
		/**
		 * Queues removal of every per-account key at the given index without committing. The key
		 * list matches the one copyAccountPreferences writes, so a new per-account setting has to
		 * be added to both.
		 */
		private static void removeAccountPreferences(Editor editor, int index) {
			editor.remove(getAccountItemKey(MONITORIZED_ACCOUNT_KEY, index));
			editor.remove(getAccountItemKey(ACCOUNT_REMOVED_KEY, index));
			editor.remove(getAccountItemKey(ENABLE_ACCOUNT_MONITORIZATION_KEY, index));
			editor.remove(getAccountItemKey(USE_PRIORITY_INBOX_KEY, index));
			editor.remove(getAccountItemKey(RINGTONE_KEY, index));
			editor.remove(getAccountItemKey(VIBRATION_KEY, index));
			editor.remove(getAccountItemKey(LED_COLOR_KEY, index));
			editor.remove(getAccountItemKey(REPEATS_INTERVAL_KEY, index));
			editor.remove(getAccountItemKey(REPEATS_COUNT_KEY, index));
			editor.remove(getAccountItemKey(WHEN_REPEATS_END_STOP_ALL_KEY, index));
			editor.remove(getAccountItemKey(SILENT_IF_PEBBLE_CONNECTED_KEY, index));
			editor.remove(getAccountItemKey(NOTIFY_IN_PEBBLE_KEY, index));
			editor.remove(getAccountItemKey(NOTIFY_ONLY_ONE_TIME_IF_PEBBLE_KEY, index));
			editor.remove(getAccountItemKey(SEND_TO_COMPUTER_KEY, index));
			editor.remove(getAccountItemKey(SILENT_HOURS_BEGIN_KEY, index));
			editor.remove(getAccountItemKey(SILENT_HOURS_END_KEY, index));
			editor.remove(getAccountItemKey(SILENT_RINGTONE_KEY, index));
			editor.remove(getAccountItemKey(SILENT_VIBRATION_KEY, index));
			editor.remove(getAccountItemKey(SILENT_LED_KEY, index));
			editor.remove(getAccountItemKey(SILENT_SEND_TO_PEBBLE_KEY, index));
			editor.remove(getAccountItemKey(SILENT_SEND_TO_COMPUTER_KEY, index));
		}

		/**
		 * Copies every per-account setting from sourceIndex to targetIndex, where -1 means the
		 * bare keys. It reads from the committed preferences and writes into the editor, which the
		 * caller commits. Missing source values fall back to the *_DEFAULT fields. Returns true
		 * when it copied.
		 */
		private static boolean copyAccountPreferences(
				SharedPreferences sourcePreferences, Editor targetPreferences,
				int sourceIndex, int targetIndex, boolean forzeConsistentData) {
			boolean saved = false;
			// With forzeConsistentData set, nothing is copied unless the unindexed account name is
			// non-empty. Callers pass true only with sourceIndex -1, so a working slot that holds
			// no account is never saved.
			if (!forzeConsistentData
					|| (sourcePreferences.getString(
							MONITORIZED_ACCOUNT_KEY, "").length() != 0)) {
				targetPreferences.putString(
						getAccountItemKey(MONITORIZED_ACCOUNT_KEY, targetIndex),
						sourcePreferences.getString(getAccountItemKey(
								MONITORIZED_ACCOUNT_KEY, sourceIndex), ""));
				targetPreferences.putBoolean(
						getAccountItemKey(ACCOUNT_REMOVED_KEY, targetIndex),
						sourcePreferences.getBoolean(getAccountItemKey(
								ACCOUNT_REMOVED_KEY, sourceIndex), false));
				targetPreferences.putBoolean(
						getAccountItemKey(ENABLE_ACCOUNT_MONITORIZATION_KEY, targetIndex),
						sourcePreferences.getBoolean(getAccountItemKey(
								ENABLE_ACCOUNT_MONITORIZATION_KEY, sourceIndex), ENABLE_ACCOUNT_MONITORIZATION_DEFAULT));
				targetPreferences.putBoolean(getAccountItemKey(
						USE_PRIORITY_INBOX_KEY, targetIndex),
						sourcePreferences.getBoolean(
								getAccountItemKey(USE_PRIORITY_INBOX_KEY,
										sourceIndex), USE_PRIORITY_INBOX_DEFAULT));
				targetPreferences.putString(
						getAccountItemKey(RINGTONE_KEY, targetIndex),
						sourcePreferences.getString(
								getAccountItemKey(RINGTONE_KEY, sourceIndex),
								RINGTONE_DEFAULT));
				targetPreferences.putString(
						getAccountItemKey(VIBRATION_KEY, targetIndex),
						sourcePreferences.getString(
								getAccountItemKey(VIBRATION_KEY, sourceIndex),
								VIBRATION_DEFAULT));
				targetPreferences.putString(
						getAccountItemKey(LED_COLOR_KEY, targetIndex),
						sourcePreferences.getString(
								getAccountItemKey(LED_COLOR_KEY, sourceIndex),
								LED_COLOR_DEFAULT));
				targetPreferences.putString(
						getAccountItemKey(REPEATS_INTERVAL_KEY, targetIndex),
						sourcePreferences.getString(
								getAccountItemKey(REPEATS_INTERVAL_KEY,
										sourceIndex), REPEATS_INTERVAL_DEFAULT));
				targetPreferences.putString(
						getAccountItemKey(REPEATS_COUNT_KEY, targetIndex),
						sourcePreferences.getString(
								getAccountItemKey(REPEATS_COUNT_KEY,
										sourceIndex), REPEATS_COUNT_DEFAULT));
				targetPreferences.putBoolean(
						getAccountItemKey(WHEN_REPEATS_END_STOP_ALL_KEY,
								targetIndex),
						sourcePreferences.getBoolean(
								getAccountItemKey(WHEN_REPEATS_END_STOP_ALL_KEY,
										sourceIndex), WHEN_REPEATS_END_STOP_ALL_DEFAULT));
				targetPreferences.putBoolean(
						getAccountItemKey(SILENT_IF_PEBBLE_CONNECTED_KEY,
								targetIndex),
						sourcePreferences.getBoolean(
								getAccountItemKey(SILENT_IF_PEBBLE_CONNECTED_KEY,
										sourceIndex), SILENT_IF_PEBBLE_CONNECTED_DEFAULT));
				targetPreferences.putBoolean(
						getAccountItemKey(NOTIFY_IN_PEBBLE_KEY,
								targetIndex),
						sourcePreferences.getBoolean(
								getAccountItemKey(NOTIFY_IN_PEBBLE_KEY,
										sourceIndex), NOTIFY_IN_PEBBLE_DEFAULT));
				targetPreferences.putBoolean(
						getAccountItemKey(NOTIFY_ONLY_ONE_TIME_IF_PEBBLE_KEY,
								targetIndex),
						sourcePreferences.getBoolean(
								getAccountItemKey(NOTIFY_ONLY_ONE_TIME_IF_PEBBLE_KEY,
										sourceIndex), NOTIFY_ONLY_ONE_TIME_IF_PEBBLE_DEFAULT));
				targetPreferences.putBoolean(
						getAccountItemKey(SEND_TO_COMPUTER_KEY, targetIndex),
						sourcePreferences.getBoolean(
								getAccountItemKey(SEND_TO_COMPUTER_KEY,
										sourceIndex), SEND_TO_COMPUTER_DEFAULT));
				targetPreferences.putString(
						getAccountItemKey(SILENT_HOURS_BEGIN_KEY, targetIndex),
						sourcePreferences.getString(
								getAccountItemKey(SILENT_HOURS_BEGIN_KEY,
										sourceIndex), SILENT_HOURS_BEGIN_DEFAULT));
				targetPreferences.putString(
						getAccountItemKey(SILENT_HOURS_END_KEY, targetIndex),
						sourcePreferences.getString(
								getAccountItemKey(SILENT_HOURS_END_KEY,
										sourceIndex), SILENT_HOURS_END_DEFAULT));
				targetPreferences.putBoolean(
						getAccountItemKey(SILENT_RINGTONE_KEY, targetIndex),
						sourcePreferences.getBoolean(
								getAccountItemKey(SILENT_RINGTONE_KEY,
										sourceIndex), SILENT_RINGTONE_DEFAULT));
				targetPreferences.putBoolean(
						getAccountItemKey(SILENT_VIBRATION_KEY, targetIndex),
						sourcePreferences.getBoolean(
								getAccountItemKey(SILENT_VIBRATION_KEY,
										sourceIndex), SILENT_VIBRATION_DEFAULT));
				targetPreferences.putBoolean(
						getAccountItemKey(SILENT_LED_KEY, targetIndex),
						sourcePreferences.getBoolean(
								getAccountItemKey(SILENT_LED_KEY, sourceIndex),
								SILENT_LED_DEFAULT));
				targetPreferences.putBoolean(
						getAccountItemKey(SILENT_SEND_TO_PEBBLE_KEY, targetIndex),
						sourcePreferences.getBoolean(getAccountItemKey(
								SILENT_SEND_TO_PEBBLE_KEY, sourceIndex),
								SILENT_SEND_TO_PEBBLE_DEFAULT));
				targetPreferences.putBoolean(
						getAccountItemKey(SILENT_SEND_TO_COMPUTER_KEY, targetIndex),
						sourcePreferences.getBoolean(getAccountItemKey(
								SILENT_SEND_TO_COMPUTER_KEY, sourceIndex),
								SILENT_SEND_TO_COMPUTER_DEFAULT));
				// Writing to a real slot raises the count to cover it: with 2 stored accounts,
				// saving index 2 gives max(3, 2) = 3, while saving index 0 leaves 2. Writing the
				// working slot (-1) never touches the count.
				if (targetIndex >= 0)
					targetPreferences.putInt(MONITORIZED_ACCOUNTS_COUNT_KEY,
							Math.max(targetIndex + 1, sourcePreferences.getInt(
									MONITORIZED_ACCOUNTS_COUNT_KEY, 0)));
				saved = true;
			}
			return saved;
		}

		/**
		 * Runs the same copy against the default preferences and commits straight away, even when
		 * nothing was copied.
		 */
		private static boolean copyAccountPreferences(Context context,
				int sourceIndex, int targetIndex,
				boolean forzeConsistentData) {
			SharedPreferences sharedPreferences = getPreferences(context);
			Editor targetPreferences = sharedPreferences.edit();
			boolean res = copyAccountPreferences(sharedPreferences,
					targetPreferences, sourceIndex, targetIndex,
					forzeConsistentData);
			targetPreferences.commit();
			return res;
		}

		/**
		 * Loads slot index into the bare keys. forzeConsistentData is false here, so an empty or
		 * missing slot still overwrites the working keys with defaults.
		 */
		public static void startEditAccountPreferences(Context context,
				int index) {
			copyAccountPreferences(context, index, -1, false);
		}

		/**
		 * Saves the bare keys into slot index and broadcasts the change, but only when the working
		 * slot holds an account name. Otherwise it returns false, writes nothing and sends
		 * nothing.
		 */
		public static boolean endEditAccountPreferences(Context context,
				int index) {
			boolean res = copyAccountPreferences(context, -1, index, true);
			if (res)
				context.sendBroadcast(new Intent(
						ACCOUNT_PREFERENCES_CHANGED_ACTION).putExtra(
						ACCOUNT_PREFERENCES_CHANGED_INDEX, index));
			return res;
		}

		/**
		 * Shifts the accounts after index down by one, then deletes the now duplicated last slot
		 * and decrements the count. Reads come from the committed preferences, so pending writes
		 * in the loop never feed later copies: removing index 1 of 3 copies slot 2 into 1, removes
		 * slot 2 and stores 2. An index at or beyond the count does nothing.
		 */
		public static void removeAccount(Context context, int index) {
			int count = getAccountsCount(context);
			if (count > index) {
				SharedPreferences sharedPreferences = getPreferences(context);
				Editor targetPreferences = sharedPreferences.edit();
				for (int i = index; i < (count - 1); i++) {
					copyAccountPreferences(sharedPreferences,
							targetPreferences, i + 1, i, false);
				}
				removeAccountPreferences(targetPreferences, count - 1);
				// Put after the loop so that it replaces the count each copy wrote into the same
				// editor.
				targetPreferences.putInt(MONITORIZED_ACCOUNTS_COUNT_KEY,
						count - 1);
				targetPreferences.commit();
				context.sendBroadcast(new Intent(
						ACCOUNT_PREFERENCES_REMOVED_ACTION).putExtra(
						ACCOUNT_PREFERENCES_REMOVED_INDEX, index));
			}
		}

		public static int getAccountsCount(Context context) {
			return getPreferences(context).getInt(MONITORIZED_ACCOUNTS_COUNT_KEY,
					0);
		}

		/**
		 * Builds the key of one account's setting: ("ringtone", 2) gives "ringtone_2", and any
		 * negative index returns the bare key used as the working slot.
		 */
		public static String getAccountItemKey(String key, int index) {
			return ((index >= 0) ? String.format("%s_%d", key, index) : key);
		}
	}

	/**
	 * These defaults, like those above, are set by initializeConstants; RINGTONE_DEFAULT is set to
	 * null.
	 */
	public static String RINGTONE_DEFAULT;
	public final static String RINGTONE_KEY = "ringtone";
	public static String VIBRATION_DEFAULT;
	public final static String VIBRATION_KEY = "vibration";
	public static String LED_COLOR_NO_LED_VALUE;
	public static String LED_COLOR_DEFAULT;
	public final static String LED_COLOR_KEY = "led_color";
	public static String REPEATS_INTERVAL_DEFAULT;
	public final static String REPEATS_INTERVAL_KEY = "repeats_interval";
	public static String REPEATS_COUNT_DEFAULT;
	public final static String REPEATS_COUNT_KEY = "repeats_count";
	public static String REPEATS_UNTIL_ALL_READ_VALUE;
	public static String VIBRATION_ON_VALUE;
	public static String VIBRATION_OFF_VALUE;
	public static String VIBRATION_USE_PHONE_SETTING_VALUE;
	public static boolean WHEN_REPEATS_END_STOP_ALL_DEFAULT;
	public final static String WHEN_REPEATS_END_STOP_ALL_KEY = "when_repeats_end";
	public static boolean SILENT_IF_PEBBLE_CONNECTED_DEFAULT;
	public final static String SILENT_IF_PEBBLE_CONNECTED_KEY = "silence_if_pebble";
	public static boolean NOTIFY_IN_PEBBLE_DEFAULT;
	public final static String NOTIFY_IN_PEBBLE_KEY = "notify_in_pebble";
	public static boolean NOTIFY_ONLY_ONE_TIME_IF_PEBBLE_DEFAULT;
	public final static String NOTIFY_ONLY_ONE_TIME_IF_PEBBLE_KEY = "notify_only_one_time_if_pebble_connected";
	/**
	 * Not among the per-account keys that AccountPreferences copies or removes.
	 */
	public final static String PEBBLE_IS_CONNECTED_KEY = "pebble-connected";
	public static boolean SEND_TO_COMPUTER_DEFAULT;
	public final static String SEND_TO_COMPUTER_KEY = "send_to_computer";
	public static boolean SILENT_SEND_TO_COMPUTER_DEFAULT;
	public final static String SILENT_SEND_TO_COMPUTER_KEY = "silent_hours_dont_send_to_computer";
	public static String SILENT_HOURS_BEGIN_DEFAULT;
	public final static String SILENT_HOURS_BEGIN_KEY = "silent_hours_begin";
	public static String SILENT_HOURS_END_DEFAULT;
	public final static String SILENT_HOURS_END_KEY = "silent_hours_end";
	public static boolean SILENT_RINGTONE_DEFAULT;
	public final static String SILENT_RINGTONE_KEY = "silent_hours_ringtone";
	public static boolean SILENT_VIBRATION_DEFAULT;
	public final static String SILENT_VIBRATION_KEY = "silent_hours_vibration";
	public static boolean SILENT_LED_DEFAULT;
	public final static String SILENT_LED_KEY = "silent_hours_led";
	public static boolean SILENT_SEND_TO_PEBBLE_DEFAULT;
	public final static String SILENT_SEND_TO_PEBBLE_KEY = "silent_hours_dont_send_to_pebble";

	/**
	 * Migrates stored data from currentVersion and returns an uncommitted editor holding any
	 * remaining changes, or null if nothing needed writing. Versions up to 1 first copy the bare
	 * keys into slot 0, but only when an account name is set. Versions up to 2 then replace two
	 * retired repeat-count values with REPEATS_COUNT_DEFAULT in every slot. A missing version
	 * reads as 0 and takes both steps.
	 */
	private static SharedPreferences.Editor upgrade(SharedPreferences sharedPreferences, float currentVersion, Context context) {
		SharedPreferences.Editor editor = null;
		if (currentVersion <= 1f) {
			editor = sharedPreferences.edit();
			AccountPreferences.copyAccountPreferences(sharedPreferences, editor, -1, 0, true);
		}
		if (currentVersion <= 2f) {
			// The slot 0 copy is committed before accounts are counted, because getAccountsCount
			// reads committed data and that copy may have raised the count from 0 to 1.
			if (editor != null) {
				editor.commit();
				editor = null;
				sharedPreferences = getPreferences(context);
			}
			for (int i = AccountPreferences.getAccountsCount(context) - 1; i >= 0; i--) {
				String count = sharedPreferences.getString(AccountPreferences.getAccountItemKey(REPEATS_COUNT_KEY, i), REPEATS_COUNT_DEFAULT);
				if (count.equals("until-screen-on") || count.equals("until-device-unlocked")) {
					// The editor is created only when a value changes, so a store that needs
					// nothing returns null.
					if (editor == null) editor = sharedPreferences.edit();
					editor.putString(AccountPreferences.getAccountItemKey(REPEATS_COUNT_KEY, i), REPEATS_COUNT_DEFAULT);
				}
			}
		}
		return editor;
	}

	/**
	 * Must run before any default is read. Boolean.parseBoolean gives true only for "true" in any
	 * letter case, so any other resource text yields false.
	 */
	private static void initializeConstants(Context context) {
		DELAY_NOTIFICATIONS_IF_IN_CALL_DEFAULT = Boolean.parseBoolean(context.getString(R.string.delay_notifications_if_incall_default));
		USE_PRIORITY_INBOX_DEFAULT = Boolean.parseBoolean(context.getString(R.string.use_priority_inbox_default));
		ENABLE_ACCOUNT_MONITORIZATION_DEFAULT = Boolean.parseBoolean(context.getString(R.string.enable_account_monitorization_default));
		RINGTONE_DEFAULT = null;
		VIBRATION_DEFAULT = context.getString(R.string.vibration_default);
		LED_COLOR_DEFAULT = context.getString(R.string.led_color_default);
		REPEATS_INTERVAL_DEFAULT = context.getString(R.string.repeats_interval_default);
		REPEATS_COUNT_DEFAULT = context.getString(R.string.repeats_count_default);
		WHEN_REPEATS_END_STOP_ALL_DEFAULT = Boolean.parseBoolean(context.getString(R.string.when_repeats_end_default));
		SILENT_IF_PEBBLE_CONNECTED_DEFAULT = Boolean.parseBoolean(context.getString(R.string.silence_if_pebble_default));
		NOTIFY_IN_PEBBLE_DEFAULT = Boolean.parseBoolean(context.getString(R.string.notify_in_pebble_default));
		NOTIFY_ONLY_ONE_TIME_IF_PEBBLE_DEFAULT = Boolean.parseBoolean(context.getString(R.string.notify_only_one_time_if_pebble_connected_default));
		SEND_TO_COMPUTER_DEFAULT = Boolean.parseBoolean(context.getString(R.string.send_to_computer_default));
		SILENT_HOURS_BEGIN_DEFAULT = context.getString(R.string.silent_hours_begin_default);
		SILENT_HOURS_END_DEFAULT = context.getString(R.string.silent_hours_end_default);
		SILENT_RINGTONE_DEFAULT = Boolean.parseBoolean(context.getString(R.string.silent_hours_ringtone_default));
		SILENT_VIBRATION_DEFAULT = Boolean.parseBoolean(context.getString(R.string.silent_hours_vibration_default));
		SILENT_LED_DEFAULT = Boolean.parseBoolean(context.getString(R.string.silent_hours_led_default));
		SILENT_SEND_TO_PEBBLE_DEFAULT = Boolean.parseBoolean(context.getString(R.string.silent_hours_dont_send_to_pebble_default));
		SILENT_SEND_TO_COMPUTER_DEFAULT = Boolean.parseBoolean(context.getString(R.string.silent_hours_dont_send_to_computer_default));
		LED_COLOR_NO_LED_VALUE = context.getString(R.string.no_led);
		REPEATS_UNTIL_ALL_READ_VALUE = context.getString(R.string.repeats_count_until_all_read_value);
		VIBRATION_ON_VALUE = context.getString(R.string.vibration_on_value);
		VIBRATION_OFF_VALUE = context.getString(R.string.vibration_off_value);
		VIBRATION_USE_PHONE_SETTING_VALUE = context.getString(R.string.vibration_use_phone_settings_value);
	}

	/**
	 * Call before the other methods: it loads the defaults, brings the stored version to
	 * VERSION_VALUE and drops accounts flagged as removed.
	 */
	public static void initialize(Context context) {
		SharedPreferences sharedPreferences = getPreferences(context);
		initializeConstants(context);
		// A stored version above VERSION_VALUE skips upgrade and is just overwritten with 3.
		if (sharedPreferences.getFloat(VERSION_KEY, 0) != VERSION_VALUE) {
			SharedPreferences.Editor editor = null;
			if (sharedPreferences.getFloat(VERSION_KEY, 0) < VERSION_VALUE) editor = upgrade(sharedPreferences, sharedPreferences.getFloat(VERSION_KEY, 0), context);
			if (editor == null) editor = sharedPreferences.edit();
			editor.putFloat(VERSION_KEY, VERSION_VALUE);
			editor.commit();
		}
		// Fetched again after the commits above, before the scan for removed accounts.
		sharedPreferences = ApplicationPreferences.getPreferences(context);
		// Walks from the last index down, so each removal, which shifts higher slots left, only
		// moves slots already checked. With flags set at slots 0 and 2 of 3, slot 2 goes first and
		// then slot 0.
		for (int i = AccountPreferences.getAccountsCount(context) - 1; i >= 0; i--) {
			if (sharedPreferences.getBoolean(AccountPreferences.getAccountItemKey(ACCOUNT_REMOVED_KEY, i), false)) {
				AccountPreferences.removeAccount(context, i);
			}
		}
	}

	/**
	 * Every method in this class uses the app's default preferences file.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * This and the other put helpers each open their own editor and commit synchronously, so every
	 * call is a separate write.
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		Editor preferences_editor = getPreferences(context).edit();
		preferences_editor.putBoolean(key, value);
		preferences_editor.commit();
	}

	public static int getInteger(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void putInteger(Context context, String key, int value) {
		Editor preferences_editor = getPreferences(context).edit();
		preferences_editor.putInt(key, value);
		preferences_editor.commit();
	}

	public static void putLong(Context context, String key, long value) {
		Editor preferences_editor = getPreferences(context).edit();
		preferences_editor.putLong(key, value);
		preferences_editor.commit();
	}

	public static void putString(Context context, String key, String value) {
		Editor preferences_editor = getPreferences(context).edit();
		preferences_editor.putString(key, value);
		preferences_editor.commit();
	}

	public static void removeKey(Context context, String key) {
		Editor preferences_editor = getPreferences(context).edit();
		preferences_editor.remove(key);
		preferences_editor.commit();
	}
}
