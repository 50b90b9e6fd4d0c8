/*
 * Compares the version record kept in preferences with the running app's version, and can show an
 * update dialog. isLastVersion builds the running app's name and code through VersionsUtil and
 * checks them against the VersionInfo from PreferencesUtil. The dialog path is guarded by the
 * static isDialogShow flag and holds the dialog through a SoftReference. Choosing to update opens
 * the version URL with an ACTION_VIEW intent.
 */
package com.pelnovik.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnovik.model.VersionInfo;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.ui.AppVersionDialog;

import java.lang.ref.SoftReference;

public class VersionManager {

	/**
	 * Set when a dialog is shown and cleared by the dialog's button handlers, so
	 * showVersionUpdateDailog opens no second dialog while it stays true.
	 */
	private static boolean isDialogShow = false;

	private static SoftReference<AppVersionDialog> dialogReference = null;
	
	private static VersionInfo getLastVersionInfo(Context context) {
		return PreferencesUtil.getInstance().getLastVersionInfo(context);
	}
	
	private static VersionInfo getCurrVersionInfo(Context context) {
		return new VersionInfo(VersionsUtil.getAppVersionName(context), VersionsUtil.getAppVersionCode(context));
	}

	public static boolean checkVersion(Activity activity) {
		return isLastVersion(activity);
	}

	public static boolean isLastVersion(Activity activity) {
		VersionInfo last = getLastVersionInfo(activity),
				curr = getCurrVersionInfo(activity);
        // A missing stored or current record gives false; otherwise the answer is whatever
        // compareVersionInfo reports for the stored record against the current one.
        return (last != null && curr != null) ? last.compareVersionInfo(curr) : false;
	}

	private synchronized static void showVersionUpdateDailog(Context context, VersionInfo last) {
		if (!isDialogShow) {
			isDialogShow = true;
			dialogReference = new SoftReference<AppVersionDialog>(
					makeAppVersionDialog(context));
			dialogReference.get().fillData(last);
			dialogReference.get().show();
		}
	}

	private static AppVersionDialog makeAppVersionDialog(final Context context) {
		return new AppVersionDialog(context) {
			@Override
			public void onNowBtnClick(VersionInfo info) {
				// Without a URL the click does nothing, so the dialog stays open and the flag
				// stays set.
				if (info != null && info.getVersionUrl() != null) {
					visitWebSite(context, info.getVersionUrl());
					dismiss();
					isDialogShow = false;
				}
			}

			@Override
			public void onWaitBtnClick() {
				super.onWaitBtnClick();
				isDialogShow = false;
			}
		};
	}

	private static void visitWebSite(Context context, String versionUrl) {
		Uri uri = Uri.parse(versionUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}
}
