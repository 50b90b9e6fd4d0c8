/*
 * Checks three rules. The shake service broadcasts com.pelnovik.sensor only for a hard shake, no
 * more than once in five seconds, and only while the screen is on, even after onLowMemory.
 * SysExitUtil.exitbefore finishes every tracked screen but the newest, and exit finishes the rest.
 * The SMS button counts down from 60秒 to 1秒 before showing its label again.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import apphost.AppHost;

import com.pelnovik.activity.AboutUsActivity;
import com.pelnovik.activity.BindpnActivity;
import com.pelnovik.activity.SenSorService;
import com.pelnovik.util.SysExitUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.BluetoothDoor;

/** The rules of the shake service, of closing tracked screens and of the SMS countdown. */
public class SensorScreenRulesTest extends AppTestBase {

	/**
	 * Counts the broadcasts with the shake action that the shadow application recorded; each is
	 * one reported shake.
	 */
	private long shakes() {
		return shadowOf(app()).getBroadcastIntents().stream()
				.filter(intent -> "com.pelnovik.sensor".equals(intent.getAction())).count();
	}

	@Test
	public void shakeCountsOnlyHardOnceInFiveSecondsAndWithScreenOn() throws Exception {
		addOwner();
		DoorTest.addAccelerometer();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		BluetoothDoor.install(MAC, FID);
		SenSorService service = AppHost.deliverServiceStarts();
		// An always-false condition just runs the looper for 5100 ms, past the five-second gap, so
		// the next hard shake can count.
		AppHost.idleUntil(() -> false, 5100);

		// A shake of strength 1 is ignored; 400 counts once; a second 400 within five seconds adds
		// nothing, so the count stays 1.
		DoorTest.shake(1);
		AppHost.idle();
		assertEquals(0, shakes());
		DoorTest.shake(400);
		AppHost.idle();
		assertEquals(1, shakes());
		DoorTest.shake(400);
		AppHost.idle();
		assertEquals(1, shakes());

		// memory runs low while the service runs: it still follows the screen
		service.onLowMemory();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Another 5100 ms passes with the screen off, so only the screen keeps the next shake from
		// counting; once it is back on, the count reaches 2.
		AppHost.idleUntil(() -> false, 5100);
		DoorTest.shake(400);
		AppHost.idle();
		assertEquals(1, shakes());
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		AppHost.idle();
		DoorTest.shake(400);
		AppHost.idle();
		assertEquals(2, shakes());
	}

	@Test
	public void exitBeforeKeepsTheNewestAndExitClosesAll() {
		List<Activity> screens = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			Activity screen = Robolectric.buildActivity(AboutUsActivity.class).create().get();
			SysExitUtil.activityList.add(screen);
			screens.add(screen);
		}
		SysExitUtil.exitbefore();
		assertTrue(screens.get(0).isFinishing());
		assertTrue(screens.get(1).isFinishing());
		assertFalse(screens.get(2).isFinishing());
		assertEquals(List.of(screens.get(2)), SysExitUtil.activityList);
		SysExitUtil.exit();
		assertTrue(screens.get(2).isFinishing());
		assertTrue(SysExitUtil.activityList.isEmpty());
	}

	@Test
	public void smsCountdownRunsFromSixtyToOne() {
		connect();
		BindpnActivity screen = bindScreen(CODE);
		((EditText) screen.findViewById(R.id.edit_user_pn)).setText("13800000000");
		Button button = screen.findViewById(R.id.but_getverification);
		List<String> shown = new ArrayList<>();
		// Records every text the button takes: 61 are expected, 60秒 down to 1秒 and then the
		// get_auth_code string.
		button.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				shown.add(text.toString());
			}

			@Override
			public void afterTextChanged(Editable text) {
			}
		});
		button.performClick();
		String again = app().getString(R.string.get_auth_code);
		// Allows up to 65000 ms of looper time, enough for all 60 countdown steps.
		assertTrue(AppHost.idleUntil(() -> shown.contains(again), 65000));
		assertEquals(61, shown.size());
		for (int i = 0; i < 60; i++) {
			assertEquals((60 - i) + "秒", shown.get(i));
		}
		assertEquals(again, shown.get(60));
	}
}
