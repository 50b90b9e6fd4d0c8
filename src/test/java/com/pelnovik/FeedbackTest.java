/*
 * Sends feedback from FellBackActivity by typing into its edit box and tapping send. With an owner
 * and a connection, the server keeps the text and a success toast shows. Blank text, no owner, and
 * a default owner with a family id other than FID each get their own toast, and the server's
 * feedback list is still empty after all three.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelnovik.activity.FellBackActivity;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.model.Owners;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Feedback for the default owner. */
public class FeedbackTest extends AppTestBase {

	private FellBackActivity send(String text) {
		FellBackActivity screen = Robolectric.buildActivity(FellBackActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.edit_fellback)).setText(text);
		screen.findViewById(R.id.but_fellback).performClick();
		return screen;
	}

	@Test
	public void feedbackIsKeptByTheServer() throws Exception {
		addOwner();
		connect();
		send("电梯坏了");
		assertTrue(waitToast(R.string.feedback_success));
		assertEquals(Collections.singletonList("电梯坏了"), server.feedback());
	}

	@Test
	public void feedbackNeedsTextAnOwnerAndAKnownHome() throws Exception {
		connect();
		// Text made only of spaces counts as empty.
		send("  ");
		assertTrue(waitToast(R.string.fellback_null));
		send("电梯坏了");
		assertTrue(waitToast(R.string.fellback_nologin));

		Owners stranger = new Owners("99999999999999999999999999", "李四");
		stranger.setIsDefault(1);
		// Saved as the default owner, so the next send goes out for this family id and ends with
		// the error toast.
		new OwnersDao(app()).addEntity(stranger);
		send("电梯坏了");
		assertTrue(waitToast(R.string.feedback_error));
		assertTrue(server.feedback().isEmpty());
	}
}
