/*
 * Tests the rules of models built from JSON packs and of the utilities under them. A notice is
 * read from a nested JSON string, and an owner stops reading at an absent key. Time intervals are
 * worded by age. Absent keys give empty values, and packs keep separate elements. Encoding
 * round-trips in both libraries, and logging needs both the master switch and the tag's switch.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnovik.model.Notification;
import com.pelnovik.model.Owners;
import com.pelnovik.util.Constants;
import com.pelnovik.util.EncyptUtil;
import com.pelnovik.util.JsonPackUtil;
import com.pelnovik.util.JsonParseUtil;
import com.pelnovik.util.NLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The rules of the models built from packs and of the utilities under them. */
public class ModelRulesTest extends AppTestBase {

	@Test
	public void noticeIsReadFromItsNestedMessage() throws Exception {
		// The date is epoch milliseconds for a local time, which the notice turns into the
		// yyyy年MM月dd日 form.
		long date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2025-12-17 18:30").getTime();
		// notificationMessage holds a JSON object serialized to a string inside the outer pack,
		// not a nested object.
		String pack = new JSONObject().put("R", "MPAN").put("NID", 3).put("notificationMessage",
				new JSONObject().put("type", 2).put("title", "停电").put("date", date)
						.put("active_time", "2025-12-18").put("content", "<p>今晚</p>").toString()).toString();
		Notification notice = new Notification(pack);
		assertEquals(2, notice.getType());
		assertEquals("停电", notice.getTitle());
		assertEquals("2025年12月17日", notice.getpTime());
		assertEquals("2025-12-18", notice.getEffectiveDate());
		assertEquals("<p>今晚</p>", notice.getContent());
		// A notice built from a pack starts with isNew 0.
		assertEquals(0, notice.getIsNew());
	}

	@Test
	public void ownerFromJsonKeepsWhatCameBeforeAMissingKey() throws Exception {
		Owners owners = new Owners(new JSONObject().put("AREA_NAME", "阳光花园").put("NAME", "张三")
				.put("FID", FID).put("WIFI_PWD", "12345678").toString());
		assertEquals("阳光花园", owners.getAreaName());
		assertEquals("张三", owners.getName());
		assertEquals(FID, owners.getFamilyid());
		// WIFI_PWD is present yet reads null. As the test name says, reading stops at the first
		// absent key, and that key comes before WIFI_PWD.
		assertNull(owners.getWifiPwd());
		assertNull(owners.getBluetoochName());
	}

	@Test
	public void intervalIsTodayYesterdayOrTheDate() {
		long hour = 3600 * 1000L;
		long now = System.currentTimeMillis();
		// The extra second keeps the age just past 3 hours, and 3 h 1 s gives "3小时前", so partial
		// hours are dropped.
		assertEquals("3小时前", Constants.parseIntervalDate(app(), now - 3 * hour - 1000));
		// 30 h 1 s reads as yesterday with the hour count.
		assertEquals("昨天（30小时前）", Constants.parseIntervalDate(app(), now - 30 * hour - 1000));
		long old = now - 50 * hour;
		// At 50 h only the month and day are shown.
		assertEquals(new SimpleDateFormat("MM月dd日").format(new Date(old)), Constants.parseIntervalDate(app(), old));
	}

	@Test
	public void missingKeyGivesEmptyValues() {
		JsonParseUtil parse = JsonParseUtil.getSingle();
		String json = "{\"R\":\"MPAC\"}";
		// Every getter gives an empty value for the absent key (null, 0, 0L, false or an empty
		// list) instead of throwing.
		assertNull(parse.getJsonString(json, "RS"));
		assertEquals(0, parse.getJsonInt(json, "RS"));
		assertEquals(0L, parse.getJsonLong(json, "date"));
		assertFalse(parse.getJsonBoolean(json, "ok"));
		assertTrue(parse.getJsonStrArray(json, "notifications").isEmpty());
	}

	@Test
	public void packsBuiltAtOnceKeepTheirOwnElements() throws Exception {
		JsonPackUtil feedback = new JsonPackUtil();
		feedback.addElement("R", "MPFB");
		JsonPackUtil heartbeat = new JsonPackUtil();
		heartbeat.addElement("R", "HB");
		feedback.addElement("FM", "电梯坏了");
		assertEquals("MPFB", new JSONObject(feedback.toString()).getString("R"));
		// The heartbeat pack is still exactly {"R":"HB"} even though the feedback pack got FM in
		// between, so the two packs share no elements.
		assertEquals("{\"R\":\"HB\"}", heartbeat.toString());

		com.talvelio.api.lling.utils.JsonPackUtil key = new com.talvelio.api.lling.utils.JsonPackUtil();
		key.addElement("FID", FID);
		com.talvelio.api.lling.utils.JsonPackUtil other = new com.talvelio.api.lling.utils.JsonPackUtil();
		other.addElement("BT_MAC", MAC);
		// The other library's pack holds only FID, even though a second pack received BT_MAC after
		// it was created.
		assertEquals("{\"FID\":\"" + FID + "\"}", key.toString());
	}

	@Test
	public void encodedTextComesBackWholeInAnyScriptAndLength() {
		String text = "阳光花园3单元" + "x".repeat(300);
		// Text encoded with the numeric key and decoded with the string key comes back whole. It
		// mixes Chinese with 300 ASCII characters, and both libraries give the same result.
		assertEquals(text, EncyptUtil.decode(EncyptUtil.encypt(text, 0x12345678L), "12345678"));
		assertEquals(text, com.talvelio.api.lling.utils.EncyptUtil.decode(
				com.talvelio.api.lling.utils.EncyptUtil.encypt(text, 0x12345678L), "12345678"));
	}

	@Test
	public void logNeedsTheMasterSwitchAndItsTag() {
		NLog.setDebug("on", true);
		NLog.setDebug("off", false);
		// With the master switch off, even a tag whose switch is on logs nothing.
		NLog.i("on", "master off");
		assertTrue(ShadowLog.getLogsForTag("on").isEmpty());
		NLog.UI_DEBUG = true;
		try {
			NLog.i("on", "shown");
			NLog.i("off", "hidden");
			// An error log shows even for a tag whose switch is off, while the info line for that
			// tag does not.
			NLog.e("off", "errors show");
			assertEquals("shown", ShadowLog.getLogsForTag("on").get(0).msg);
			assertEquals(1, ShadowLog.getLogsForTag("off").size());
			assertEquals("errors show", ShadowLog.getLogsForTag("off").get(0).msg);
		} finally {
			NLog.UI_DEBUG = false;
		}
	}
}
