/*
 * Stand-in for the AdMob SDK's banner AdView (ads are not served here): a view usable in layouts;
 * a requested ad "loads" at once, turns the view grey and calls onAdLoaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener iAdListener;

	public AdView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public void setAdListener(AdListener listener) { iAdListener = listener; }

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
		if (iAdListener != null) iAdListener.onAdLoaded();
	}

	public void destroy() { iAdListener = null; }
}
