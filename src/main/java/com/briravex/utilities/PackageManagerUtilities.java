/*
 * Returns the signing certificates of an installed package, or null after logging if the lookup
 * fails, for example when the package is not installed.
 */
package com.briravex.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class PackageManagerUtilities{
	public static Signature[] getSignature(Context context, String package_name){
		Signature[] result = null;
		try{ result = context.getPackageManager().getPackageInfo(package_name, PackageManager.GET_SIGNATURES).signatures; }
		catch(Exception exception){ LogUtilities.show(PackageManagerUtilities.class, exception); }
		return result;
	}
}
