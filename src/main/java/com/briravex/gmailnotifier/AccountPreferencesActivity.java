package com.briravex.gmailnotifier;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.briravex.dialogs.SelectTimeDialog;
import com.briravex.utilities.ColorUtilities;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.StatusBarUtilities;

/**
 * Edits one account's settings in the unsuffixed keys, the copy that MainActivity loaded with
 * startEditAccountPreferences and stores back with endEditAccountPreferences.
 */
public class AccountPreferencesActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		getFragmentManager().beginTransaction().replace(android.R.id.list, new AccountPreferencesFragment()).commit();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		StatusBarUtilities.setColor(this, ColorUtilities.getColorFromResource(this, R.color.red));
		LogUtilities.show(this, "Class created");
		AdsUtilities.setAdsVisibility(this, new AdLoadedListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdsUtilities.destroyAds(this);
		LogUtilities.show(this, "Class destroyed");
	}

	/**
	 * Every menu item closes the screen, including the up arrow enabled in onCreate.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	public static class AccountPreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
		private static final String[] TIME_KEYS = { ApplicationPreferences.SILENT_HOURS_BEGIN_KEY, ApplicationPreferences.SILENT_HOURS_END_KEY };

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.account_preferences);
			ListPreference accounts = (ListPreference) findPreference(ApplicationPreferences.MONITORIZED_ACCOUNT_KEY);
			String[] names = Main.getInstance().getRegistrationAvailableAccounts();
			accounts.setEntries(names);
			accounts.setEntryValues(names);
			for (String key : TIME_KEYS) {
				findPreference(key).setOnPreferenceClickListener(this);
				findPreference(key).setSummary(ApplicationPreferences.getPreferences(getActivity()).getString(key, null));
			}
		}

		/**
		 * A silent hours entry opens the time picker on its stored time; accepting stores it.
		 */
		@Override
		public boolean onPreferenceClick(final Preference preference) {
			final Activity activity = getActivity();
			final SelectTimeDialog dialog = new SelectTimeDialog(activity, ApplicationPreferences.getPreferences(activity).getString(preference.getKey(), null));
			dialog.setTitle(preference.getTitle());
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog_interface, int which) {
					ApplicationPreferences.putString(activity, preference.getKey(), dialog.getTime());
					preference.setSummary(dialog.getTime());
				}
			});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button), (DialogInterface.OnClickListener) null);
			dialog.show();
			return true;
		}
	}
}
