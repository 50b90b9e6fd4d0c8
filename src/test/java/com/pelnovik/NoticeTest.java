/*
 * Drives the notice features through what AppTestBase provides: server, connect(), notices(),
 * addOwner(), CODE and FID. The first test follows the property tab's list as notices are pushed
 * and after the home screen is destroyed. The second follows notices queued for the activation
 * code being stored and acknowledged with NR. The third sends a wipe and checks that stored data
 * and login settings are gone and the shake service has stopped itself.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apphost.AppHost;

import com.pelnovik.activity.HomeActivity;
import com.pelnovik.activity.NotificationDetailActivity;
import com.pelnovik.activity.SenSorService;
import com.pelnovik.db.EventDao;
import com.pelnovik.db.NotificationDao;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.model.Event;
import com.pelnovik.model.Notification;
import com.pelnovik.model.Owners;
import com.pelnovik.preferences.PreferencesUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The notice list, notices from the server and the remote wipe. */
public class NoticeTest extends AppTestBase {

	@Test
	public void propertyTabListsNewestFirstAndOpensDetail() throws Exception {
		addOwner();
		NotificationDao dao = NotificationDao.getSingle(app());
		// Two notices are stored in order, and row 0 must show the later one, 新通知, so the list
		// runs newest first; the second's content carries bold markup that the detail screen must
		// show as plain 新的.
		dao.addEntity(new Notification(1, "旧通知", "2025年12月01日", "", "旧的", 0));
		dao.addEntity(new Notification(1, "新通知", "2025年12月02日", "", "<b>新的</b>", 0));
		connect();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		home.findViewById(R.id.navigate_property).performClick();
		AppHost.idle();
		ListView list = home.findViewById(R.id.fragment_property_notification_lv);
		CursorAdapter adapter = (CursorAdapter) list.getAdapter();
		// Kept so that, once a push makes the list reload, the test can check that this replaced
		// cursor was closed.
		Cursor first = adapter.getCursor();
		assertEquals("阳光花园", ((TextView) home.findViewById(R.id.include_title_txt)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("新通知", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.view_notification_title_txt)).getText().toString());

		server.pushNotice("停电通知", "今晚停电");
		// Polls up to 5000 ms until the open tab's list holds three rows.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 3, 5000));
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("停电通知", ((TextView) row.findViewById(R.id.view_notification_title_txt)).getText().toString());
		assertTrue(first.isClosed());

		// After the push the rows run 停电通知, 新通知, 旧通知, so row 1 is the newer seeded notice; its
		// click starts the detail screen, whose intent is replayed into a built
		// NotificationDetailActivity.
		list.getAdapter().getView(1, null, list).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		NotificationDetailActivity screen = Robolectric.buildActivity(NotificationDetailActivity.class, detail)
				.setup().get();
		assertEquals("新通知", ((TextView) screen.findViewById(R.id.activity_notification_detail_title_txt))
				.getText().toString());
		assertEquals("2025年12月02日", ((TextView) screen.findViewById(R.id.activity_notification_detail_date_txt))
				.getText().toString());
		assertEquals("新的", ((TextView) screen.findViewById(R.id.activity_notification_detail_content_txt))
				.getText().toString());

		// the closed tab lets go of its notices and no longer follows them
		Cursor last = adapter.getCursor();
		controller.pause().stop().destroy();
		assertTrue(last.isClosed());
		server.pushNotice("复电通知", "已复电");
		assertTrue(AppHost.idleUntil(() -> notices() == 4, 5000));
		// Runs any queued reload before checking; the stored count reaches 4, yet the adapter
		// stays without a cursor.
		AppHost.idle();
		assertNull(adapter.getCursor());
	}

	@Test
	public void offlineNoticesAreStoredAndAcknowledged() throws Exception {
		// The code is stored before connecting; the server then delivers the one notice queued for
		// it, and once NR comes back its queue for CODE is empty.
		PreferencesUtil.getInstance().setRC(app(), CODE);
		connect();
		assertTrue(AppHost.idleUntil(() -> notices() == 1, 5000));
		assertTrue(AppHost.idleUntil(() -> server.received.contains("NR"), 5000));
		assertEquals(0, server.pending(CODE).length());

		server.pushNotice("停电通知", "今晚停电");
		assertTrue(AppHost.idleUntil(() -> notices() == 2, 5000));
		assertTrue(AppHost.idleUntil(() -> pending() == 0, 5000));
	}

	/**
	 * Turns the checked exception of server.pending into an unchecked one so the call can sit
	 * inside the idleUntil lambda.
	 */
	private int pending() {
		try {
			return server.pending(CODE).length();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void remoteWipeClearsTheAppAndStopsShaking() throws Exception {
		addOwner();
		PreferencesUtil.getInstance().setPhoneNumber(app(), "13800000000");
		new EventDao(app()).addEntity(new Event(FID, 1, "13800000000", "app", "open", 1L));
		File cached = new File(app().getCacheDir(), "ad.jpg");
		assertTrue(cached.createNewFile());
		PreferencesUtil.getInstance().setRC(app(), CODE);
		connect();
		assertTrue(AppHost.idleUntil(() -> notices() == 1, 5000));
		// The shake service must be running so the wipe can be seen to stop it.
		SenSorService sensor = AppHost.deliverServiceStarts();

		server.wipe();
		assertTrue(AppHost.idleUntil(() -> shadowOf(sensor).isStoppedBySelf(), 5000));
		assertEquals(0, notices());
		assertTrue(new OwnersDao(app()).queryForAll(Owners.class).isEmpty());
		assertTrue(new EventDao(app()).queryForAll().isEmpty());
		assertTrue(!cached.exists());
		assertEquals("", PreferencesUtil.getInstance().getPhoneNumber(app()));
		assertTrue(!PreferencesUtil.getInstance().isLogin(app()));
		assertNull(app().getDefaultOwners());
	}
}
