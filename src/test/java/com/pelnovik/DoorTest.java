/*
 * Drives door opening against a BluetoothDoor installed with a MAC and a family id. On success the
 * home screen's door button hides while the request runs, then comes back showing the door
 * drawable, and the dingdong sound plays. If the door's family id differs from the owner's, a
 * toast appears and the lose sound plays. Other tests cover login without an owner, closing the
 * screen mid-open, a shake after first activation, and how boot or a stopped service asks for the
 * shake service again. Each test starts with Bluetooth switched on.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;

import apphost.AppHost;

import com.pelnovik.activity.BindpnActivity;
import com.pelnovik.activity.HomeActivity;
import com.pelnovik.activity.LoginActivity;
import com.pelnovik.activity.LogoActivity;
import com.pelnovik.activity.SenSorService;
import com.pelnovik.util.SoundPoolHandler;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSensor;

import standin.BluetoothDoor;

/** Opening the door by button, by shaking, and shaking from boot. */
public class DoorTest extends AppTestBase {

	@Before
	public void bluetoothOn() {
		// Sets both the enabled flag and the state to on, so the adapter reads as switched on
		// either way it is asked.
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adapter.setEnabled(true);
		adapter.setState(BluetoothAdapter.STATE_ON);
	}

	/**
	 * Gives the drawable resource id the view's background was created from, so it can be compared
	 * with R.drawable ids.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Reads the private SoundPool "sp" of the SoundPoolHandler singleton by reflection. It marks
	 * rawId as loaded and then asks whether it was played. Any reflection failure is rethrown as
	 * IllegalStateException.
	 */
	private static boolean played(int rawId) {
		try {
			Field field = SoundPoolHandler.class.getDeclaredField("sp");
			field.setAccessible(true);
			SoundPool pool = (SoundPool) field.get(SoundPoolHandler.getSingle(null));
			// the host reports the sound loaded, which the app plays on
			shadowOf(pool).notifyResourceLoaded(rawId, true);
			return shadowOf(pool).wasResourcePlayed(rawId);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void doorButtonOpensTheOwnersDoor() throws Exception {
		addOwner();
		BluetoothDoor.install(MAC, FID);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ImageView door = home.findViewById(R.id.image_door);
		door.performClick();
		// Straight after the click the button is hidden while the door request is in progress.
		assertEquals(View.INVISIBLE, door.getVisibility());
		assertTrue(AppHost.idleUntil(() -> door.getVisibility() == View.VISIBLE
				&& background(door) == R.drawable.door, 10000));
		assertTrue(played(R.raw.dingdong1));
	}

	@Test
	public void doorOpensForAnOwnerWhoLoggedInAfterTheHomeTabLoaded() throws Exception {
		BluetoothDoor.install(MAC, FID);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The owner is added only after the home screen is set up, so the door still opening shows
		// the click reads the owner at click time.
		addOwner();
		ImageView door = home.findViewById(R.id.image_door);
		door.performClick();
		assertTrue(AppHost.idleUntil(() -> door.getVisibility() == View.VISIBLE
				&& background(door) == R.drawable.door, 10000));
	}

	@Test
	public void leavingTheHomeTabWhileTheDoorOpensEndsQuietly() throws Exception {
		addOwner();
		BluetoothDoor.install(MAC, FID);
		// the door opened, then the screen closes before the door button comes back
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		ImageView door = screen.get().findViewById(R.id.image_door);
		door.performClick();
		assertTrue(AppHost.idleUntil(() -> background(door) == R.drawable.door, 10000));
		screen.pause().stop().destroy();
		// The condition is never true, so this just lets 2.5 s pass with its result ignored. The
		// test passes only if the destroyed screen's late callbacks do not throw.
		AppHost.idleUntil(() -> false, 2500);

		// the screen closes before the door answers
		screen = Robolectric.buildActivity(HomeActivity.class).setup();
		screen.get().findViewById(R.id.image_door).performClick();
		screen.pause().stop().destroy();
		// A longer wait gives the door's answer time to arrive after the screen was destroyed.
		AppHost.idleUntil(() -> false, 4000);
	}

	@Test
	public void doorSoundIsLoadedOnceAndPlayedAgain() {
		SoundPoolHandler sounds = SoundPoolHandler.getSingle(app());
		int sample = sounds.playOpenSound();
		assertTrue(played(R.raw.dingdong1));
		// Both calls return the same sample id, which shows the sound is loaded once and the
		// loaded sample is played again.
		assertEquals(sample, sounds.playOpenSound());
	}

	@Test
	public void refusedDoorShowsFailure() throws Exception {
		addOwner();
		// The door is installed for a family id other than the owner's FID, so it refuses to open.
		BluetoothDoor.install(MAC, "00000000000000000199099099");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.image_door).performClick();
		assertTrue(waitToast(R.string.open_err));
		// After a failure the button goes back to the opendoor drawable, not door.
		assertEquals(R.drawable.opendoor, background(home.findViewById(R.id.image_door)));
		assertTrue(played(R.raw.lose));
	}

	@Test
	public void doorButtonWithoutOwnerOpensLogin() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.image_door).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Moves the phone from rest by force along x, between two accelerometer readings. */
	static void shake(float force) {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// the service reads a reading only 70 ms after the one it read before
		AppHost.idleUntil(() -> false, 100);
		// The first reading is at rest. The second differs from it only on x, by force, so the
		// change the service measures equals force.
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] { 0, 0, 0 }).setTimestamp(1).build());
		AppHost.idleUntil(() -> false, 100);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] { force, 0, 0 }).setTimestamp(2).build());
	}

	/** The phone's accelerometer, which the shake service listens to. */
	static void addAccelerometer() {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer so that getDefaultSensor in shake and the shake service both
		// find one.
		shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@Test
	public void shakeAfterFirstActivationOpensTheDoorAndTellsTheHomeTab() throws Exception {
		addAccelerometer();
		BluetoothDoor.install(MAC, FID);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// no owner yet: the service stops itself
		assertTrue(shadowOf(AppHost.deliverServiceStarts()).isStoppedBySelf());
		// The launcher still goes on to its next screen after the service has stopped itself.
		assertNotNull(AppHost.nextScreen(logo));
		connect();
		BindpnActivity bind = bindScreen(CODE);
		bind.findViewById(R.id.text_skip).performClick();
		// Waits up to 10 s for the binding screen, after the skip, to start the home screen.
		assertTrue(AppHost.idleUntil(() -> shadowOf(bind).peekNextStartedActivity() != null, 10000));
		HomeActivity home = AppHost.nextScreen(bind);
		// the service counts no shake in its first 5 s
		AppHost.idleUntil(() -> false, 5100);
		ImageView door = home.findViewById(R.id.image_door);
		shake(400);
		// The button going invisible shows that the shake started a door request; the next wait
		// checks that it succeeded.
		assertTrue(AppHost.idleUntil(() -> door.getVisibility() == View.INVISIBLE, 2000));
		assertTrue(AppHost.idleUntil(() -> door.getVisibility() == View.VISIBLE
				&& background(door) == R.drawable.door, 10000));
	}

	@Test
	public void bootAndTheStoppedServiceAskForTheShakeService() throws Exception {
		addOwner();
		// An owner now exists, so the delivered service start gives a running shake service.
		SenSorService running = AppHost.deliverServiceStarts();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.idle();
		// The boot broadcast makes the app start the service with ACTION_SHAKE_START.
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(SenSorService.ACTION_SHAKE_START, start.getAction());

		// destroyed while an owner is set, the service asks to be started again and runs anew
		app().stopSensorService();
		// Delivers the start that the destroyed service asked for. The result is a new instance
		// that keeps running.
		SenSorService again = AppHost.deliverServiceStarts();
		assertTrue(shadowOf(running).isStoppedBySelf());
		assertNotSame(running, again);
		assertFalse(shadowOf(again).isStoppedBySelf());
	}
}
