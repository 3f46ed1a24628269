package com.briravex.utilities;

import android.content.Context;
import android.os.Build;

public class ColorUtilities {
	/**
	 * Returns the colour of a colour resource, e.g. R.color.red.
	 */
	@SuppressWarnings("deprecation")
	public static int getColorFromResource(Context context, int resource_id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return context.getColor(resource_id);
		else return context.getResources().getColor(resource_id);
	}
}
