/*
 * Reads the app's label, and its package's version code and name, through PackageManager.
 */
package com.calmeria.medical.scene.update;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's name and version, as its manifest gives them.
 */
public class Config {

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static int getVerCode(Context context) {
		PackageInfo info = packageInfo(context);
		// -1 is returned only when the package lookup threw.
		return info == null ? -1 : info.versionCode;
	}

	public static String getVerName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * Flags 0 asks for the basic PackageInfo only. Any exception becomes null, which both callers
	 * turn into a default.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
