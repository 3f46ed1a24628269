/*
 * Hosts the app's settings screen as a preference fragment inside an activity that also sets the
 * status bar color and sets up ads. The activity keeps its latest instance in a static field so
 * the static nested fragment can reach it for dialogs and intents. The fragment reacts to three
 * preference keys: one shows bundled license HTML, one opens the store link, and repeated clicks
 * on the version entry open a registration dialog. A confirmed registration writes the account and
 * key to application preferences and rechecks them through Main. On success it re-applies ad
 * visibility and marks the version summary as pro.
 */
package com.briravex.gmailnotifier;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.briravex.dialogs.HtmlViewerDialog;
import com.briravex.utilities.ColorUtilities;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.StatusBarUtilities;

public class PreferencesActivity extends AppCompatActivity {
	/**
	 * Number of version clicks between registration dialog openings, used as a modulus in
	 * onPreferenceClick.
	 */
	private static final int REQUIRED_APP_VERSION_KEY_CLICKS = 7;

	private static final String APP_VERSION_KEY = "app_version";
	private static final String FREE_SOFTWARE_LICENSES_KEY = "free_software_licenses";
	private static final String MORE_BY_RYO_SOFTWARE_KEY = "more_by_ryo_software";

	/**
	 * Latest created activity, read by getActivityInstance from the static fragment; it is null
	 * after that activity is destroyed.
	 */
	private static PreferencesActivity iInstance = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else so the fragment created below can already find this activity.
		iInstance = this;
        super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		// The layout must contain a container with the android.R.id.list id, which the fragment
		// replaces.
		getFragmentManager().beginTransaction().replace(android.R.id.list, new PreferencesFragment()).commit();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		StatusBarUtilities.setColor(this, ColorUtilities.getColorFromResource(this, R.color.red));
		LogUtilities.show(this, "Class created");
		AdsUtilities.setAdsVisibility(this, new PreferencesActivityAdListener());
	}

	@Override
    protected void onDestroy() {
		// Cleared only when this is still the stored instance, so a newer activity created before
		// this one is destroyed keeps its reference.
		if (iInstance == this) iInstance = null;
		super.onDestroy();
		AdsUtilities.destroyAds(this);
		LogUtilities.show(this, "Class destroyed");
	}

	public Activity getActivity() {
		return this;
	}
	
	/**
	 * Any selected item, including the up arrow enabled in onCreate, just finishes the activity
	 * and reports the event as handled.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

	/**
	 * Forwards ad-loaded events to AdsUtilities along with the hosting activity.
	 */
	private class PreferencesActivityAdListener extends AdListener {
		@Override
		public void onAdLoaded() {
			AdsUtilities.onAdsLoaded(getActivity());
		}
	}
	
	public static class PreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
		/**
		 * Counts version clicks for this fragment instance only, so it starts again at zero
		 * whenever the fragment is recreated.
		 */
		private int iAppVersionKeyClicks = 0;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			findPreference(FREE_SOFTWARE_LICENSES_KEY).setOnPreferenceClickListener(this);
			findPreference(MORE_BY_RYO_SOFTWARE_KEY).setOnPreferenceClickListener(this);
			// For paid users, a space and the pro string are appended to the version summary when
			// the fragment is created.
			if (Main.getInstance().hasPayedFor()) findPreference(APP_VERSION_KEY).setSummary(findPreference(APP_VERSION_KEY).getSummary() + " " + getString(R.string.pro));
			findPreference(APP_VERSION_KEY).setOnPreferenceClickListener(this);
		}
		
		/**
		 * Dispatches on the preference key; keys other than the three known ones do nothing, and
		 * every path returns false.
		 */
		@Override
		public boolean onPreferenceClick(final Preference preference) {
			if (preference.getKey().equals(FREE_SOFTWARE_LICENSES_KEY)) {
				HtmlViewerDialog dialog = new HtmlViewerDialog(getActivityInstance(), "file:///android_asset/licenses/licenses.html");
				dialog.setTitle(R.string.free_software_licenses);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_button), (DialogInterface.OnClickListener)null);
				dialog.show();
			} else if (preference.getKey().equals(MORE_BY_RYO_SOFTWARE_KEY)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationPreferences.PLAY_STORE_LINK));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivityInstance().startActivity(intent);
			} else  if (preference.getKey().equals(APP_VERSION_KEY)) {
				// Every few clicks on the version entry opens the registration dialog while no valid key is stored
				iAppVersionKeyClicks++;
				// With REQUIRED_APP_VERSION_KEY_CLICKS of 7, clicks 7, 14, 21 and so on pass the
				// modulus test and click 8 does not. Validity is rechecked on each of those
				// clicks, so a stored valid key keeps the dialog from opening.
				if ((iAppVersionKeyClicks % REQUIRED_APP_VERSION_KEY_CLICKS == 0) && (!Main.getInstance().isRegistrationKeyValid())) {
					RegistrationDialog dialog = new RegistrationDialog(getActivity());
					dialog.setTitle(R.string.registration);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_button), new DialogInterface.OnClickListener() {
				        @Override
						public void onClick(DialogInterface dialog, int buttonId) {
				        	// The account and key are saved before isRegistrationKeyValid runs,
				        	// and they stay saved whether or not it succeeds.
				        	ApplicationPreferences.putString(getActivity(), "pro-account", ((RegistrationDialog)dialog).getAccount());
				        	ApplicationPreferences.putString(getActivity(), "pro-key", ((RegistrationDialog)dialog).getKey());
				        	if (Main.getInstance().isRegistrationKeyValid()) {
				        		Toast.makeText(getActivity(), R.string.registration_key_is_valid, Toast.LENGTH_LONG).show();
								AdsUtilities.setAdsVisibility(getActivity(), null);
				        		// The endsWith check keeps the pro suffix from being appended a
				        		// second time when onCreate already added it.
				        		if (! preference.getSummary().toString().endsWith(getString(R.string.pro))) preference.setSummary(preference.getSummary() + " " + getString(R.string.pro));
					        	dialog.dismiss();
				        	} else {
				        		// The dialog is not dismissed here, so the user can correct the
				        		// key and try again.
				        		Toast.makeText(getActivity(), R.string.registration_key_isnt_valid, Toast.LENGTH_LONG).show();
				        	}
				        }
					});
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button), (DialogInterface.OnClickListener)null);
					dialog.show();
				}
			}
			return false;
		}
	}

	/**
	 * Returns the static instance, which is null when no activity is alive.
	 */
	private static PreferencesActivity getActivityInstance() {
		return iInstance;
	}
}
