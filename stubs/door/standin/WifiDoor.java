// Stand-in for a door's Wi-Fi gateway, a device that can't be had: a websocket server on loopback
// port 7681 that answers each open command with a text frame.
package standin;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WifiDoor extends WebSocketServer {

	public static final int PORT = 7681;

	private final Door door;

	public WifiDoor(String fid) {
		super(new InetSocketAddress("127.0.0.1", PORT));
		setReuseAddr(true);
		door = new Door(fid);
	}

	@Override
	public void onMessage(WebSocket conn, ByteBuffer message) {
		byte[] command = new byte[message.remaining()];
		message.get(command);
		conn.send(new String(door.answer(command, command.length), StandardCharsets.US_ASCII));
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		onMessage(conn, ByteBuffer.wrap(message.getBytes(StandardCharsets.US_ASCII)));
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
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
	}
}
