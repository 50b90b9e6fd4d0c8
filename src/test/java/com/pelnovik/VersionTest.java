/*
 * Checks the version the server names once connected. It is stored with code 2, and the My tab
 * then shows its new mark. The version screen shows its name and description and opens the
 * download in WebActivity. With the stored version set back to the app's own 1.0, the mark is
 * hidden and the button only toasts version_no.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import apphost.AppHost;

import com.pelnovik.activity.HomeActivity;
import com.pelnovik.activity.VersionActivity;
import com.pelnovik.activity.WebActivity;
import com.pelnovik.model.VersionInfo;
import com.pelnovik.preferences.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The version the server names on connect, the new mark and the download. */
public class VersionTest extends AppTestBase {

	/**
	 * Builds a fresh home screen on each call, so the mark reflects the version stored at that
	 * moment.
	 */
	private int myTabNewMark() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.navigate_my).performClick();
		AppHost.idle();
		return home.findViewById(R.id.image_new).getVisibility();
	}

	private void serverVersionStored() {
		connect();
		// Polls up to 5000 ms until the stored version code becomes the server's 2.
		assertTrue(AppHost.idleUntil(
				() -> PreferencesUtil.getInstance().getLastVersionInfo(app()).getVersionCode() == 2, 5000));
	}

	@Test
	public void newerServerVersionIsMarkedAndDownloaded() {
		serverVersionStored();
		assertTrue(server.received.contains("MPEP"));
		assertEquals(View.VISIBLE, myTabNewMark());

		VersionActivity screen = Robolectric.buildActivity(VersionActivity.class).setup().get();
		assertEquals("最新版本：1.1", ((TextView) screen.findViewById(R.id.text_version_info)).getText().toString());
		assertEquals("新增摇一摇开门", ((TextView) screen.findViewById(R.id.text_version)).getText().toString());
		screen.findViewById(R.id.but_xz).performClick();
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8080/client.apk", web.getStringExtra("URL"));
		assertEquals(app().getString(R.string.show_down_txt), web.getStringExtra("title"));
	}

	@Test
	public void currentVersionHasNoMarkAndNoDownload() {
		serverVersionStored();
		// Overwrites the server's version with the app's own 1.0 and code 1, so nothing newer is
		// known.
		PreferencesUtil.getInstance().setLastVersionInfo(app(), new VersionInfo("1.0", 1, null, null));
		assertEquals(View.INVISIBLE, myTabNewMark());
		VersionActivity screen = Robolectric.buildActivity(VersionActivity.class).setup().get();
		screen.findViewById(R.id.but_xz).performClick();
		assertEquals(app().getString(R.string.version_no), toast());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
