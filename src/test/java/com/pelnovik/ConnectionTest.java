/*
 * Robolectric tests of the app's long-lived connection against a RecordingServer. With an
 * activation code stored, the first test waits for an "MPUT" pack and then an "HB" beat. It then
 * restarts the server and checks that the client sends "MPUT" again on exactly one
 * "OUTNET_WEBSOCKET" thread. Finally it drops the bound service and checks the connection stays
 * down. The second test stops the server answering and checks that the loading dialog opened by
 * the skip tap closes with a timeout toast.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;

import apphost.AppHost;

import com.pelnovik.activity.BindpnActivity;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.ui.LoadingDialog;
import com.pelnovik.websocket.WebsocketConnService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The long connection, and the loading dialog when no answer comes. */
public class ConnectionTest extends AppTestBase {

	@Test
	public void connectionNamesItselfBeatsAndReconnects() throws Exception {
		PreferencesUtil.getInstance().setRC(app(), CODE);
		connect();
		assertTrue(AppHost.idleUntil(() -> server.received.contains("MPUT"), 5000));
		// The beat gets up to 35 s, while the MPUT above gets 5 s, because the beat is not sent
		// straight after connecting.
		assertTrue(AppHost.idleUntil(() -> server.received.contains("HB"), 35000));

		server.stop(1000);
		// The server field is replaced, and the lambdas below read that field on every poll, so
		// they check the new server and not the stopped one.
		server = new RecordingServer();
		server.start();
		assertTrue(AppHost.idleUntil(() -> server.received.contains("MPUT"), 10000));
		assertTrue(AppHost.connected());
		// After the reconnect exactly one connection thread may remain, so a reconnect that added
		// a thread instead of replacing one would fail here.
		assertTrue(AppHost.idleUntil(() -> threads("OUTNET_WEBSOCKET") == 1, 3000));

		// the bound service is lost: the connection ends and stays ended
		shadowOf(app()).getBoundServiceConnections().get(0)
				.onServiceDisconnected(new ComponentName(app(), WebsocketConnService.class));
		// idleUntil returns false when connected() stays false for the whole 3 s, which is what
		// "stays ended" means here.
		assertFalse(AppHost.idleUntil(AppHost::connected, 3000));
		assertEquals(0, threads("OUTNET_WEBSOCKET"));
	}

	@Test
	public void loadingDialogTimesOutWithoutAnswer() throws Exception {
		connect();
		// This is set only after connect(), so the connection is up but requests from the binding
		// screen get no reply.
		server.answering = false;
		BindpnActivity screen = bindScreen(CODE);
		screen.findViewById(R.id.text_skip).performClick();
		AppHost.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LoadingDialog);
		assertTrue(dialog.isShowing());
		// The toast comes only when the dialog times out, and by then the dialog must have been
		// dismissed.
		assertTrue(waitToast(R.string.error_operator_timeout));
		assertTrue(!dialog.isShowing());
	}
}
