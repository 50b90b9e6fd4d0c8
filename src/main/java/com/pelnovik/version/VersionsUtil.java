/*
 * Looks up this app's own PackageInfo through the package manager on each call. When the lookup
 * fails, the name falls back to null and the code to 0.
 */
package com.pelnovik.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelnovik.util.NLog;

/**
 * Reads this app's version from its package's manifest.
 */
public class VersionsUtil {

	private static final String TAG = "VersionsUtil";

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			NLog.e(TAG, e.getMessage());
			// A failed lookup is logged and becomes null, so each getter can pick its own
			// fallback.
			return null;
		}
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? null : info.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}
}
