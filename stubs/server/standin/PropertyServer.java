// Stand-in for the property server, which can't be had: a websocket server on loopback that
// answers the app's packs from the state in property-server.json beside it.
package standin;

import com.talvelio.encrypt.talveLioEncryptUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every reply carries the request's R. A line on standard input is a command: "notice
 * title|content" adds a notice and pushes it to every connection, "wipe" sends a remote wipe.
 */
public class PropertyServer extends WebSocketServer {

	public static final String DATA_FILE = "stubs/server/standin/property-server.json";

	private final JSONObject version;
	private final JSONObject codes;
	private final List<JSONObject> notices = new ArrayList<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> boundCodes = new HashMap<>();
	private final Map<String, Set<Integer>> acknowledged = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private final Random random = new Random();

	public PropertyServer(int port, String dataFile) throws IOException, JSONException {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
		JSONObject data = new JSONObject(
				new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		version = data.getJSONObject("version");
		codes = data.getJSONObject("codes");
		JSONArray list = data.getJSONArray("notices");
		for (int i = 0; i < list.length(); i++) {
			addNotice(list.getJSONObject(i));
		}
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		System.out.println("connected: " + conn.getRemoteSocketAddress());
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onStart() {
		System.out.println("property server listening on " + getAddress());
	}

	@Override
	public synchronized void onMessage(WebSocket conn, String message) {
		try {
			JSONObject req = new JSONObject(message);
			String r = req.optString("R");
			JSONObject reply = new JSONObject().put("R", r);
			switch (r) {
			case "MPAC":
				String pn = req.optString("PN");
				if (pn.matches("\\d{11}")) {
					String code = String.format("%06d", random.nextInt(1000000));
					smsCodes.put(pn, code);
					System.out.println("SMS to " + pn + ": " + code);
					reply.put("RS", 1);
				} else {
					reply.put("RS", 0);
				}
				break;
			case "MPRO":
				String rc = req.optString("RC");
				if (codes.has(rc)) {
					if (req.optString("PN").length() > 0) {
						boundCodes.put(req.getString("PN"), rc);
					}
					reply.put("RS", 1).put("OIS", owners(rc, null));
				} else {
					reply.put("RS", 0);
				}
				break;
			case "MPL":
				String boundCode = boundCodes.get(req.optString("PN"));
				if (boundCode != null) {
					reply.put("RS", 1).put("OIS", owners(boundCode, req.getString("PN")));
				} else {
					reply.put("RS", 0);
				}
				break;
			case "MPFB":
				String fm = req.optString("FM");
				boolean kept = fm.length() > 0 && knownFid(req.optString("FID"));
				if (kept) {
					feedback.add(fm);
				}
				reply.put("RS", kept ? 1 : 0);
				break;
			case "MPUT":
				conn.setAttachment(req.optString("TN"));
				conn.send(new JSONObject().put("R", "MPSN").put("notifications", pending(req.optString("TN")))
						.toString());
				return;
			case "NR":
				String name = conn.getAttachment();
				if (name != null) {
					acknowledgedBy(name).add(req.optInt("NID"));
				}
				return;
			case "MPEP":
				reply.put("VN", version.get("VN")).put("VNC", version.get("VNC"))
						.put("VNU", version.get("VNU")).put("DP", version.get("DP"));
				break;
			default:
				return;
			}
			conn.send(reply.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The code last sent by "SMS" to this phone number. */
	public synchronized String smsCode(String pn) {
		return smsCodes.get(pn);
	}

	/** The notices that this connection name has not acknowledged. */
	public synchronized JSONArray pending(String name) throws JSONException {
		JSONArray pending = new JSONArray();
		for (JSONObject notice : notices) {
			if (!acknowledgedBy(name).contains(notice.getInt("NID"))) {
				pending.put(notice);
			}
		}
		return pending;
	}

	/** Feedback texts kept so far. */
	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Adds a notice now and pushes it to every connection. */
	public synchronized void pushNotice(String title, String content) throws JSONException {
		JSONObject notice = addNotice(new JSONObject().put("title", title).put("content", content)
				.put("date", System.currentTimeMillis()).put("active_time", "").put("type", 1));
		broadcast(notice.toString());
	}

	/** Sends a remote wipe to every connection. */
	public void wipe() throws JSONException {
		broadcast(new JSONObject().put("R", "MPSD").toString());
	}

	private JSONObject addNotice(JSONObject message) throws JSONException {
		JSONObject notice = new JSONObject().put("R", "MPAN").put("NID", notices.size() + 1)
				.put("notificationMessage", message.toString());
		notices.add(notice);
		return notice;
	}

	private Set<Integer> acknowledgedBy(String name) {
		Set<Integer> set = acknowledged.get(name);
		if (set == null) {
			set = new HashSet<>();
			acknowledged.put(name, set);
		}
		return set;
	}

	private boolean knownFid(String fid) throws JSONException {
		for (java.util.Iterator<String> it = codes.keys(); it.hasNext();) {
			JSONArray list = codes.getJSONArray(it.next());
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getString("FID").equals(fid)) {
					return true;
				}
			}
		}
		return false;
	}

	private JSONArray owners(String rc, String pn) throws JSONException {
		JSONArray ois = new JSONArray();
		JSONArray list = codes.getJSONArray(rc);
		for (int i = 0; i < list.length(); i++) {
			JSONObject owner = list.getJSONObject(i);
			JSONObject key = new JSONObject();
			for (String field : new String[] { "FID", "WIFI_SSID", "WIFI_PWD", "BT_NAME", "BT_PWD",
					"BT_MAC" }) {
				key.put(field, owner.getString(field));
			}
			JSONObject entry = new JSONObject().put("KEY", talveLioEncryptUtils.encrypt(key.toString()))
					.put("NAME", owner.getString("NAME")).put("AREA_NAME", owner.getString("AREA_NAME"));
			if (pn != null) {
				entry.put("PN", pn).put("RC", rc);
			}
			ois.put(entry);
		}
		return ois;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("pelnovik.port", 8080);
		PropertyServer server = new PropertyServer(port, args.length > 0 ? args[0] : DATA_FILE);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.equals("wipe")) {
				server.wipe();
			} else if (line.startsWith("notice ") && line.contains("|")) {
				String[] parts = line.substring(7).split("\\|", 2);
				server.pushNotice(parts[0], parts[1]);
			} else if (line.length() > 0) {
				System.out.println("commands: notice <title>|<content>, wipe");
			}
		}
		server.stop();
	}
}
