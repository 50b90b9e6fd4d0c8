/*
 * Tests the home screen. The picked tab's icon and text take their pressed look, and the pick
 * survives recreation. The home tab shows the owner's address and turns its ad pager. The my tab
 * lists the owner's details and opens its screens. The exit dialog finishes every screen, other
 * screens load their intent data, and a second back press within two seconds exits.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apphost.AppHost;

import com.pelnovik.activity.AboutUsActivity;
import com.pelnovik.activity.FellBackActivity;
import com.pelnovik.activity.HomeActivity;
import com.pelnovik.activity.MyInfoActivity;
import com.pelnovik.activity.VersionActivity;
import com.pelnovik.activity.WebActivity;
import com.pelnovik.util.SysExitUtil;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, its tabs and the screens they open. */
public class HomeTest extends AppTestBase {

	/**
	 * Gives the resource id that the ImageView's current drawable was created from.
	 */
	private static int shownResId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent and returns its target class name. Each call consumes that
	 * intent, so checks made in a row see each start once.
	 */
	private String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void tabsHighlightThePickedOneAndSurviveRecreation() throws Exception {
		addOwner();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// The home tab is shown as pressed before any tab is picked.
		assertEquals(R.drawable.home_pressed, shownResId(home.findViewById(R.id.img_home)));

		home.findViewById(R.id.navigate_property).performClick();
		AppHost.idle();
		assertEquals(R.drawable.property_pressed, shownResId(home.findViewById(R.id.img_property)));
		assertEquals(R.drawable.home_normal, shownResId(home.findViewById(R.id.img_home)));
		assertEquals(R.drawable.my_normal, shownResId(home.findViewById(R.id.img_my)));
		assertEquals(home.getResources().getColor(R.color.color_text_pressed),
				((TextView) home.findViewById(R.id.txt_property)).getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.color.color_text_normal),
				((TextView) home.findViewById(R.id.txt_home)).getCurrentTextColor());

		// After recreation the property tab is still pressed, so the picked tab is restored rather
		// than reset to home.
		home = controller.recreate().get();
		AppHost.idle();
		assertEquals(R.drawable.property_pressed, shownResId(home.findViewById(R.id.img_property)));
		assertEquals(R.drawable.home_normal, shownResId(home.findViewById(R.id.img_home)));
	}

	@Test
	public void homeTabShowsAddressAndTurnsItsAds() throws Exception {
		addOwner();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHost.idle();
		assertEquals("阳光花园", text(home, R.id.text_aname));
		assertEquals("2单元12楼5号", text(home, R.id.text_address));

		ViewPager pager = home.findViewById(R.id.adv_pager);
		ViewGroup dots = home.findViewById(R.id.viewGroup);
		// There is one dot per ad page, four in all, and the first page shows at start.
		assertEquals(4, dots.getChildCount());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(AppHost.idleUntil(() -> pager.getCurrentItem() == 1, 5000));
		assertTrue(AppHost.idleUntil(() -> pager.getCurrentItem() == 1, 5000));
		// With page 1 showing, dot 1 has the focus drawable and dot 0 goes back to blur.
		assertEquals(R.drawable.banner_dian_focus, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.banner_dian_blur, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	@Test
	public void myTabShowsOwnerAndOpensItsScreens() throws Exception {
		addOwner();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.navigate_my).performClick();
		AppHost.idle();
		assertEquals("阳光花园", text(home, R.id.text_my_title));
		assertEquals("张三", text(home, R.id.text_my_name));
		ListView info = home.findViewById(R.id.list_my_info);
		ListView setting = home.findViewById(R.id.list_my_setting);
		assertEquals(3, info.getAdapter().getCount());
		assertEquals(2, setting.getAdapter().getCount());

		home.findViewById(R.id.go_to_info).performClick();
		assertEquals(MyInfoActivity.class.getName(), started(home));
		home.findViewById(R.id.gengxin).performClick();
		assertEquals(VersionActivity.class.getName(), started(home));
		// In the settings list, position 0 opens feedback and position 1 opens about us.
		setting.performItemClick(null, 0, 0);
		assertEquals(FellBackActivity.class.getName(), started(home));
		setting.performItemClick(null, 1, 1);
		assertEquals(AboutUsActivity.class.getName(), started(home));
	}

	@Test
	public void myInfoShowsPhoneAndCodeAndExitClosesEveryScreen() throws Exception {
		addOwner();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// MyInfoActivity is built while the home screen is alive, so both are in
		// SysExitUtil.activityList when exit is confirmed.
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		assertEquals("13800000000", text(info, R.id.text_myinfo_user_pn));
		assertEquals(CODE, text(info, R.id.text_myinfo_user_name));

		info.findViewById(R.id.but_exit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(home.isFinishing());
		assertTrue(info.isFinishing());
		// Confirming exit finishes both screens and empties the list.
		assertTrue(SysExitUtil.activityList.isEmpty());
	}

	@Test
	public void aboutUsShowsAndBackCloses() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_us_back).getVisibility());
		about.findViewById(R.id.about_us_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void webPageLoadsItsUrlUnderItsTitle() {
		Intent intent = new Intent(app(), WebActivity.class).putExtra("URL", "http://127.0.0.1/page")
				.putExtra("title", "下载");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("http://127.0.0.1/page",
				shadowOf((WebView) web.findViewById(R.id.activity_web_webview)).getLastLoadedUrl());
		assertEquals("下载", text(web, R.id.include_title_txt));
	}

	@Test
	public void secondBackWithinTwoSecondsExits() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the toast and leaves the screen open.
		assertEquals(home.getString(R.string.reclick_exit), toast());
		assertTrue(!home.isFinishing());

		SecurityManager before = System.getSecurityManager();
		// This security manager allows everything except System.exit, which it turns into a
		// SecurityException carrying the status. That keeps the test JVM alive and lets the exit
		// code be checked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException expected) {
			// The status must be 0.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Even if exit threw, the screen is already finishing, so finish runs before the exit
		// call.
		assertTrue(home.isFinishing());
	}
}
