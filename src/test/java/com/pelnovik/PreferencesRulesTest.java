/*
 * Checks PreferencesUtil through one shared singleton: the defaults of an empty store, storing
 * version info and telling its registered observer, clearAll sparing the activation code, and
 * VersionManager.isLastVersion comparing the stored version with the app's own.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnovik.activity.AboutUsActivity;
import com.pelnovik.model.VersionInfo;
import com.pelnovik.observer.ZhihuichengObserverAbstract;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.version.VersionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules of the stored settings and of the version comparison. */
public class PreferencesRulesTest extends AppTestBase {

	private final PreferencesUtil prefs = PreferencesUtil.getInstance();

	@Test
	public void nothingStoredGivesDefaultsAndTheAppsOwnVersion() {
		assertEquals("", prefs.getPhoneNumber(app()));
		assertNull(prefs.getRC(app()));
		assertTrue(prefs.getFirstPref(app()));
		assertFalse(prefs.isLogin(app()));
		// With nothing stored, the version falls back to 1.0 and code 1, with no URL or
		// description.
		VersionInfo info = prefs.getLastVersionInfo(app());
		assertEquals("1.0", info.getVersionName());
		assertEquals(1, info.getVersionCode());
		assertNull(info.getVersionUrl());
		assertNull(info.getVersionDesc());
	}

	@Test
	public void versionIsStoredAndItsObserverTold() {
		// A one-slot array, since the anonymous observer can't assign a local; one
		// setLastVersionInfo call must tell it exactly once.
		int[] told = { 0 };
		prefs.registerVersionObserver(new ZhihuichengObserverAbstract() {
			@Override
			public void update(Object event) {
				told[0]++;
			}
		});
		prefs.setLastVersionInfo(app(), new VersionInfo("2.0", 5, "http://127.0.0.1/a.apk", "新"));
		VersionInfo info = prefs.getLastVersionInfo(app());
		assertEquals("2.0", info.getVersionName());
		assertEquals(5, info.getVersionCode());
		assertEquals("http://127.0.0.1/a.apk", info.getVersionUrl());
		assertEquals("新", info.getVersionDesc());
		assertEquals(1, told[0]);
	}

	@Test
	public void clearingKeepsTheActivationCode() {
		prefs.setRC(app(), CODE);
		prefs.setPhoneNumber(app(), "13800000000");
		prefs.setIsLogin(app(), true);
		prefs.clearAll(app());
		assertEquals(CODE, prefs.getRC(app()));
		assertEquals("", prefs.getPhoneNumber(app()));
		assertFalse(prefs.isLogin(app()));
	}

	@Test
	public void versionIsLastUnlessTheServerNamedANewerOne() {
		AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).get();
		// 1.0 with code 1 matches the app's own version, so it counts as last; 1.1 with code 2 is
		// newer and does not.
		prefs.setLastVersionInfo(app(), new VersionInfo("1.0", 1));
		assertTrue(VersionManager.isLastVersion(screen));
		prefs.setLastVersionInfo(app(), new VersionInfo("1.1", 2));
		assertFalse(VersionManager.isLastVersion(screen));
	}
}
