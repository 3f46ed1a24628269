package com.briravex.gmailnotifier;

import static com.briravex.gmailnotifier.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.briravex.dialogs.HtmlViewerDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	private PreferencesActivity iActivity;

	private Preference click(String key) {
		if (iActivity == null) iActivity = Robolectric.setupActivity(PreferencesActivity.class);
		Preference preference = ((PreferenceFragment) iActivity.getFragmentManager().findFragmentById(android.R.id.list)).findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		idle();
		return preference;
	}

	@Test
	public void theEntriesShowTheLicencesTheDeveloperAndTheVersion() {
		click("free_software_licenses");
		HtmlViewerDialog dialog = (HtmlViewerDialog) ShadowDialog.getLatestDialog();
		assertEquals("file:///android_asset/licenses/licenses.html", shadowOf((WebView) dialog.findViewById(R.id.web_view)).getLastLoadedUrl());
		click("more_by_ryo_software");
		Intent view = shadowOf(iActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ApplicationPreferences.PLAY_STORE_LINK, view.getDataString());
		assertEquals("1.0", click("app_version").getSummary());
	}

	@Test
	public void sevenClicksOnTheVersionOpenTheRegistrationThatRefusesAWrongKey() {
		addGoogleAccounts("a@example.com");
		for (int i = 0; i < 6; i++) click("app_version");
		assertNull(ShadowDialog.getLatestDialog());
		click("app_version");
		RegistrationDialog dialog = (RegistrationDialog) ShadowDialog.getLatestDialog();
		assertEquals("a@example.com", ((Spinner) dialog.findViewById(R.id.spinner)).getSelectedItem());
		((EditText) dialog.findViewById(R.id.text)).setText("0123456789ABCDEF");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(iActivity.getString(R.string.registration_key_isnt_valid), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(Main.getInstance().hasPayedFor());
	}

	@Test
	public void theBannerShowsOnlyWithConsentOnceLoaded() {
		assertEquals(View.GONE, Robolectric.setupActivity(PreferencesActivity.class).findViewById(R.id.ads).getVisibility());
		AdsUtilities.setCookiesConsentObtained(app());
		assertEquals(View.VISIBLE, Robolectric.setupActivity(PreferencesActivity.class).findViewById(R.id.ads).getVisibility());
	}

	@Test
	public void theInterstitialShowsAboutOneTimeInFourAndTheFlowGoesOn() {
		PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
		assertFalse(AdsUtilities.loadInterstitialAd(activity, "unit").isLoaded());
		AdsUtilities.setCookiesConsentObtained(app());
		InterstitialAd ad = AdsUtilities.loadInterstitialAd(activity, "unit");
		final int[] closed = { 0 };
		for (int i = 0; i < 400; i++) AdsUtilities.showInterstitialAd(activity, ad, new AdListener() {
			public void onAdClosed() { closed[0]++; }
		});
		assertEquals(400, closed[0]);
		int shown = AdsUtilities.getNumberOfShownInterstitials(app());
		assertTrue("shown " + shown, (shown > 50) && (shown < 150));
	}
}
