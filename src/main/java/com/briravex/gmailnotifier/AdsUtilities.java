/*
 * Groups the app's ad handling: banner loading and visibility, interstitial loading and display,
 * and the cookie consent flag that gates every ad request. Consent and the interstitial count live
 * in ApplicationPreferences. No request is sent until consent is recorded, and views stay hidden
 * for users who have paid.
 */
package com.briravex.gmailnotifier;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.briravex.utilities.LogUtilities;

import java.util.Random;

public class AdsUtilities {
	private static final String COOKIES_CONSENT_OBTAINED_KEY = "cookies-consent-obtained";
	private static final String NUMBER_OF_INTERSTITIAL_ADS_SHOWED_KEY = "number-of-interstitial-ads-showed";
	public static final String GOOGLE_DATA_POLICY_LOCATION = "http://www.google.com/policies/privacy/partners/";

	private static Random iRandom = null;

	public static void setAdsVisibility(Activity activity, AdListener listener) {
		AdView ads = (AdView) activity.findViewById(R.id.ads);
		// The banner starts hidden so nothing shows before an ad arrives.
		ads.setVisibility(View.GONE);
		
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		ads.setAdListener(listener);
		if (isCookiesConsentObtained(activity)) ads.loadAd(builder.build());

		// With no listener the visibility is set at once; with a listener such as
		// AdLoadedListener, onAdsLoaded reveals the banner after loading.
		if (listener == null) ads.setVisibility(Main.getInstance().hasPayedFor() ? View.GONE : View.VISIBLE);
	}
	
	public static boolean isCookiesConsentObtained(Context context) {
		return ApplicationPreferences.getBoolean(context, COOKIES_CONSENT_OBTAINED_KEY, false);
	}
	
	public static void setCookiesConsentObtained(Context context) {
		ApplicationPreferences.putBoolean(context, COOKIES_CONSENT_OBTAINED_KEY, true);
	}
	
	/**
	 * Returns true when consent is still missing and the policy page has been opened, so the
	 * caller can hold back its normal flow.
	 */
	public static boolean showCookiesConsentDialogIfNeeded(Activity activity) {
		boolean result = !isCookiesConsentObtained(activity);
		if (result) {
			HtmlActivity.show(activity, "file:///android_asset/cookies_policy.html", COOKIES_CONSENT_OBTAINED_KEY, R.string.accept_button, R.string.exit_button, true);
		}
		return result;
	}
	
	public static void onAdsLoaded(Activity activity) {
		AdView ads = (AdView) activity.findViewById(R.id.ads);
		ads.setVisibility(Main.getInstance().hasPayedFor() ? View.GONE : View.VISIBLE);
	}
	
	public static void destroyAds(Activity activity) {
		// Any failure here is only logged, so teardown never throws to the caller.
		try { ((AdView) activity.findViewById(R.id.ads)).destroy(); } catch (Exception e) { LogUtilities.show(AdsUtilities.class, e); }
	}
	
	public static InterstitialAd loadInterstitialAd(Activity activity, String ad_unit_id) {
		InterstitialAd result = new InterstitialAd(activity);
		result.setAdUnitId(ad_unit_id);

		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		if (isCookiesConsentObtained(activity)) result.loadAd(builder.build());
		return result;
	}
	
	public static void showInterstitialAd(Activity activity, InterstitialAd ad, AdListener listener) {
		boolean shown = false;
		if ((ad.isLoaded())&&(!Main.getInstance().hasPayedFor())) {
			if (iRandom == null) iRandom = new Random();
			// Shows a loaded interstitial to unpaid users about one time in four, counting each
			// display in preferences.
			if (iRandom.nextInt(4) == 0) {
				ApplicationPreferences.putInteger(activity, NUMBER_OF_INTERSTITIAL_ADS_SHOWED_KEY, ApplicationPreferences.getInteger(activity, NUMBER_OF_INTERSTITIAL_ADS_SHOWED_KEY, 0) + 1);
				ad.setAdListener(listener);
				ad.show();
				shown = true;
			}
		}
		// When nothing is shown, the listener still gets onAdClosed, so the caller continues the
		// same way whether or not an ad appeared.
		if ((!shown)&&(listener != null)) listener.onAdClosed();
	}

	public static int getNumberOfShownInterstitials(Context context) {
		return ApplicationPreferences.getInteger(context, NUMBER_OF_INTERSTITIAL_ADS_SHOWED_KEY, 0);
	}
	
}
