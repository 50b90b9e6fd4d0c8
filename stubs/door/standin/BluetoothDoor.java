// Stand-in for a Bluetooth door, a device that can't be had: a Robolectric shadow of
// BluetoothDevice whose insecure RFCOMM socket reaches a door that answers the open command.
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothDevice.class)
public class BluetoothDoor extends ShadowBluetoothDevice {

	private static final Map<String, Door> doors = new HashMap<>();

	@RealObject
	private BluetoothDevice device;

	/** Puts a door serving fid at the Bluetooth address mac. */
	public static void install(String mac, String fid) {
		doors.put(mac, new Door(fid));
	}

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		final Door door = doors.get(device.getAddress());
		if (door == null) {
			throw new IOException("no door at " + device.getAddress());
		}
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		final ShadowBluetoothSocket line = Shadow.extract(socket);
		new Thread(() -> {
			try {
				byte[] command = new byte[256];
				int length = line.getOutputStreamSink().read(command);
				OutputStream out = line.getInputStreamFeeder();
				out.write(door.answer(command, length));
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}, "BLUETOOTH_DOOR").start();
		return socket;
	}
}
