/*
 * Checks how WebsocketPackHandler routes traffic. Each reply goes to the Handler of the request
 * whose R it carries. An MPSN pack of offline entries stores its MPAN notice and MPEP version and
 * sends NR for every entry, whatever its R. An MPUE reply deletes a stored event only when RS is
 * 1.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import apphost.AppHost;

import com.pelnovik.db.EventDao;
import com.pelnovik.model.Event;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.util.JsonParseUtil;
import com.pelnovik.websocket.WebsocketPackHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules of the long connection's routing and of the packs the server pushes. */
public class WebsocketRulesTest extends AppTestBase {

	/**
	 * Each message the handler gets carries the reply JSON under result; the recorder keeps just
	 * its R.
	 */
	private static Handler recorder(List<String> replies) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				replies.add(JsonParseUtil.getSingle().getJsonString(msg.getData().getString("result"), "R"));
			}
		};
	}

	@Test
	public void replyGoesOnlyToTheRequestWithItsR() {
		connect();
		List<String> codeReplies = new CopyOnWriteArrayList<>();
		List<String> loginReplies = new CopyOnWriteArrayList<>();
		WebsocketPackHandler packs = WebsocketPackHandler.getSingle(app());
		// Two requests go out back to back to different handlers; each list must end with only its
		// own R.
		packs.sendMPLPack(recorder(loginReplies), 0, "13900000000", "", "", "");
		packs.sendMPACPack(recorder(codeReplies), 0, "13900000000");
		assertTrue(AppHost.idleUntil(() -> codeReplies.size() + loginReplies.size() == 2, 5000));
		assertEquals(List.of("MPAC"), codeReplies);
		assertEquals(List.of("MPL"), loginReplies);
	}

	private long acks() {
		return server.messages.stream().filter(m -> m.contains("\"NR\"")).count();
	}

	@Test
	public void offlinePackStoresNoticesAndVersionAndAcksEveryEntry() throws Exception {
		connect();
		// Three entries: an MPAN notice with NID 5, an MPEP version with NID 6 and VNC 3, and an
		// unknown R, XX, with NID 7.
		JSONArray entries = new JSONArray()
				.put(new JSONObject().put("R", "MPAN").put("NID", 5).put("notificationMessage",
						new JSONObject().put("type", 1).put("title", "停水").put("date", 0L)
								.put("active_time", "").put("content", "停水").toString()))
				.put(new JSONObject().put("R", "MPEP").put("NID", 6).put("VN", "2.0").put("VNC", "3")
						.put("VNU", "http://127.0.0.1/a.apk").put("DP", "新"))
				.put(new JSONObject().put("R", "XX").put("NID", 7));
		WebsocketPackHandler.getSingle(app()).handlerOffLineNotificationPack(app(),
				new JSONObject().put("R", "MPSN").put("notifications", entries).toString());
		assertEquals(1, notices());
		// VNC arrives as the string 3 and is stored as version code 3.
		assertEquals(3, PreferencesUtil.getInstance().getLastVersionInfo(app()).getVersionCode());
		// Four NR messages are awaited in all; the loop then checks that NID 5, 6 and 7 each got
		// one.
		assertTrue(AppHost.idleUntil(() -> acks() == 4, 5000));
		for (int nid : new int[] { 5, 6, 7 }) {
			assertTrue(server.messages.stream().anyMatch(m -> m.contains("\"NR\"") && m.contains("\"NID\":" + nid)));
		}
	}

	@Test
	public void eventStaysUnlessTheServerTookIt() throws Exception {
		EventDao dao = new EventDao(app());
		dao.addEntity(new Event(FID, 1, "13800000000", "app", "open", 1L));
		int id = ((Event) dao.queryForAll().get(0)).getId();
		WebsocketPackHandler packs = WebsocketPackHandler.getSingle(app());
		// RS 0 leaves the event with this LID in place; RS 1 for the same LID deletes it.
		packs.handlerMPUEPack(app(), new JSONObject().put("R", "MPUE").put("RS", 0).put("LID", id).toString());
		assertEquals(1, dao.queryForAll().size());
		packs.handlerMPUEPack(app(), new JSONObject().put("R", "MPUE").put("RS", 1).put("LID", id).put("NR", 9).toString());
		assertEquals(0, dao.queryForAll().size());
	}
}
