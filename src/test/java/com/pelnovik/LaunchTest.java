/*
 * Tests the launcher and the activation-code screen. A first run goes from the launcher to login,
 * sets up the image loader and starts the service, and a later run goes straight to home. The
 * login screen needs a code before it opens binding, and its back button opens home only when
 * login is the only screen in SysExitUtil.activityList.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import apphost.AppHost;

import com.pelnovik.activity.BindpnActivity;
import com.pelnovik.activity.HomeActivity;
import com.pelnovik.activity.LoginActivity;
import com.pelnovik.activity.LogoActivity;
import com.pelnovik.activity.PnLoginActivity;
import com.pelnovik.util.SysExitUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher and the activation-code screen. */
public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunOpensLoginAndLaterRunsOpenHome() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// On a first run the launcher opens login and finishes itself.
		LoginActivity login = AppHost.nextScreen(logo);
		assertNotNull(login);
		assertTrue(logo.isFinishing());
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(AppHost.deliverServiceStarts());

		LogoActivity again = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// The "isLogin" flag in the "ISLOGIN" preferences is true after the first run, which is
		// why the second launch went to home.
		assertTrue(app().getSharedPreferences("ISLOGIN", Context.MODE_PRIVATE).getBoolean("isLogin", false));
	}

	@Test
	public void activationCodeOpensBindingAndPhoneLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.but_next_step).performClick();
		assertTrue(waitToast(R.string.toast_code_null));
		// An empty code shows a toast and starts no screen.
		assertEquals(null, shadowOf(login).peekNextStartedActivity());

		((EditText) login.findViewById(R.id.edit_user_activationcode)).setText("135790");
		login.findViewById(R.id.but_next_step).performClick();
		Intent bind = shadowOf(login).getNextStartedActivity();
		assertEquals(BindpnActivity.class.getName(), bind.getComponent().getClassName());
		// The typed code reaches the binding screen as the "activationcode" extra.
		assertEquals("135790", bind.getStringExtra("activationcode"));

		// but_next opens phone login without needing a code.
		login.findViewById(R.id.but_next).performClick();
		assertEquals(PnLoginActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOpensHomeOnlyWhenLoginIsTheOnlyScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Login is the only screen here, so back opens home as well as finishing.
		login.findViewById(R.id.login_back).performClick();
		assertEquals(HomeActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());

		// Clearing the list makes only the screens built next count. With PnLoginActivity also
		// listed, back just finishes login.
		SysExitUtil.activityList.clear();
		Robolectric.buildActivity(PnLoginActivity.class).setup();
		LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
		second.findViewById(R.id.login_back).performClick();
		assertEquals(null, shadowOf(second).getNextStartedActivity());
		assertTrue(second.isFinishing());

		// screens that were opened and closed are no longer counted
		SysExitUtil.activityList.clear();
		// Screens that were destroyed leave the list, so this third login is alone again and back
		// opens home.
		Robolectric.buildActivity(PnLoginActivity.class).setup().pause().stop().destroy();
		Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		third.findViewById(R.id.login_back).performClick();
		assertEquals(HomeActivity.class.getName(),
				shadowOf(third).getNextStartedActivity().getComponent().getClassName());
	}
}
