package com.pelnovik.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that registered themselves, so that they can be closed together.
 */
public class SysExitUtil {

	/**
	 * Tracked screens, oldest first; each screen adds itself in onCreate.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Finishes every tracked screen opened before the newest one, which stays tracked.
	 */
	public static void exitbefore() {
		int last = activityList.size() - 1;
		for (int i = 0; i < last; i++) {
			activityList.get(i).finish();
		}
		if (last > 0) {
			activityList.subList(0, last).clear();
		}
	}

	/**
	 * Finishes every tracked screen and empties the list.
	 */
	public static void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
