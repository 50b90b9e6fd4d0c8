/*
 * Drives the bind, activation, skip and phone-login screens through their buttons against the
 * running server, then checks the toasts, the started screens and the stored owners. Each test
 * first waits for the long connection, then opens a screen and clicks. Replies arrive over that
 * connection, so every check waits in AppHost.idleUntil and none is read at once. The SMS test
 * also installs SmsProvider under the sms authority, so a message the test inserts reaches the
 * app.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import apphost.AppHost;

import com.pelnovik.activity.BindpnActivity;
import com.pelnovik.activity.HomeActivity;
import com.pelnovik.activity.PnLoginActivity;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.model.Owners;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.subject.AuthCodeUtil;
import com.pelnovik.websocket.WebsocketPackHandler;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

/** SMS code, its fill-in, binding, skipping and phone login against the server. */
public class AccountTest extends AppTestBase {

	/**
	 * The number every test binds or logs in with; it has the eleven characters the app's format
	 * check wants.
	 */
	private static final String PN = "13800000000";

	/** Android's SMS inbox, which Robolectric lacks. */
	public static class SmsProvider extends ContentProvider {
		/**
		 * Rows live only in this provider instance. query ignores its arguments and returns the
		 * same whole-inbox cursor each time.
		 */
		private final MatrixCursor inbox = new MatrixCursor(new String[] { "address", "person", "body" });

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return inbox;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only the body comes from the caller. notifyChange on the URI is what tells observers
			// that a message arrived.
			inbox.addRow(new Object[] { "106", null, values.getAsString("body") });
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** The text that AuthCodeUtil looks for in an SMS, read from its class. */
	private static String smsText() throws Exception {
		// Reading the class file's bytes as UTF-8 lets the regex find the text the class holds as
		// a constant, so the test follows any change to it.
		try (InputStream in = AuthCodeUtil.class.getResourceAsStream("AuthCodeUtil.class")) {
			// The match is a run of CJK and full-width characters ending in the fixed text, so it
			// takes the whole phrase that comes before the code. The test fails if the class holds
			// no such phrase.
			Matcher text = Pattern.compile("[\\u3000-\\u9fff\\uff00-\\uffef]+验证码是")
					.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(text.find());
			return text.group();
		}
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String buttonText(Activity screen, int id) {
		return ((Button) screen.findViewById(id)).getText().toString();
	}

	private boolean waitScreen(Activity from, Class<?> next) {
		// Peeks so that the intent stays queued for later; only the next started screen is
		// compared, and it must be of class next.
		return AppHost.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null
				&& next.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()),
				10000);
	}

	private List<Owners> owners() {
		// A new DAO on each call, so each check sees what the app has stored by then.
		return new OwnersDao(app()).queryForAll(Owners.class);
	}

	@Test
	public void smsCodeStartsCountdownAndFillsItself() throws Exception {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		connect();
		BindpnActivity screen = bindScreen(CODE);
		type(screen, R.id.edit_user_pn, PN);
		screen.findViewById(R.id.but_getverification).performClick();
		assertTrue(waitToast(R.string.authCode_success));
		// The toast alone does not show that the countdown began; the button's label reaching the
		// form that endsWith checks does.
		assertTrue(AppHost.idleUntil(() -> buttonText(screen, R.id.but_getverification).endsWith("秒"), 3000));
		String code = server.smsCode(PN);
		assertNotNull(code);

		ContentValues sms = new ContentValues();
		sms.put("body", smsText() + code);
		// The insert goes through the resolver to SmsProvider. Its notifyChange lets the app read
		// the message and fill in the field.
		app().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		assertTrue(AppHost.idleUntil(() -> code.equals(
				((EditText) screen.findViewById(R.id.edit_verification)).getText().toString()), 5000));
		// The filled-in code brings back the button's plain label, so the countdown has ended.
		assertEquals(app().getString(R.string.get_auth_code), buttonText(screen, R.id.but_getverification));
	}

	@Test
	public void phoneNumberIsCheckedAndRefusedNumberToldSo() throws Exception {
		connect();
		BindpnActivity screen = bindScreen(CODE);
		// With the field still empty, the click gives the empty-number toast.
		screen.findViewById(R.id.but_getverification).performClick();
		assertTrue(waitToast(R.string.number_null));
		// Ten digits, one short of what the app's check accepts.
		type(screen, R.id.edit_user_pn, "1380000000");
		screen.findViewById(R.id.but_getverification).performClick();
		assertTrue(waitToast(R.string.format_number_error));
		// eleven characters pass the app's check; the server refuses what are not eleven digits
		type(screen, R.id.edit_user_pn, "1380000000a");
		screen.findViewById(R.id.but_getverification).performClick();
		assertTrue(waitToast(R.string.authcode_faild));
		// After the refusal the button keeps its plain label, so no countdown started.
		assertEquals(app().getString(R.string.get_auth_code), buttonText(screen, R.id.but_getverification));
	}

	@Test
	public void activationBindsPhoneAndStoresOwners() throws Exception {
		connect();
		BindpnActivity screen = bindScreen(CODE);
		type(screen, R.id.edit_user_pn, PN);
		type(screen, R.id.edit_verification, "123456");
		screen.findViewById(R.id.but_activation).performClick();
		assertTrue(waitScreen(screen, HomeActivity.class));
		assertTrue(waitToast(R.string.bindpn_success));

		List<Owners> owners = owners();
		// The server answers CODE with two owners. The first stored is the default one and carries
		// the phone, FID and door MAC.
		assertEquals(2, owners.size());
		assertEquals(FID, owners.get(0).getFamilyid());
		assertEquals(1, owners.get(0).getIsDefault());
		assertEquals(0, owners.get(1).getIsDefault());
		assertEquals(PN, owners.get(0).getPnnumber());
		assertEquals(MAC, owners.get(0).getBluetoochMac());
		// After binding, the preference read by getRC holds the activation code.
		assertEquals(CODE, PreferencesUtil.getInstance().getRC(app()));
		assertTrue(screen.isFinishing());
		// MPUT named the connection, so the server sent the notices it holds for it.
		assertTrue(AppHost.idleUntil(() -> notices() == 1, 5000));
		// A start of SenSorService must have been requested by now; with none requested and none
		// running, deliverServiceStarts returns null.
		assertNotNull(AppHost.deliverServiceStarts());
	}

	@Test
	public void activationCodeIsCheckedAndUnknownCodeRefused() throws Exception {
		connect();
		// With an unknown code, only the last, well-formed attempt reaches the server, and it is
		// refused.
		BindpnActivity screen = bindScreen("000000");
		screen.findViewById(R.id.but_activation).performClick();
		assertTrue(waitToast(R.string.auth_null));
		// Five digits fail the app's format check.
		type(screen, R.id.edit_verification, "12345");
		screen.findViewById(R.id.but_activation).performClick();
		assertTrue(waitToast(R.string.format_auth_err));
		type(screen, R.id.edit_verification, "123456");
		screen.findViewById(R.id.but_activation).performClick();
		assertTrue(waitToast(R.string.bindpn_faild));
		// A refused activation stores no owners and opens no screen.
		assertTrue(owners().isEmpty());
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}

	@Test
	public void skipStoresOwnersWithoutPhone() throws Exception {
		connect();
		BindpnActivity screen = bindScreen(CODE);
		// Skipping activates with the code but binds no phone, so the stored owner has a null
		// number.
		screen.findViewById(R.id.text_skip).performClick();
		assertTrue(waitScreen(screen, HomeActivity.class));
		assertTrue(waitToast(R.string.jh_success));
		assertEquals(2, owners().size());
		assertNull(owners().get(0).getPnnumber());
		assertEquals(CODE, owners().get(0).getRc());
	}

	@Test
	public void phoneLoginStoresOwnersOfBoundPhone() throws Exception {
		connect();
		// Binds PN to CODE on the server first, through the app's own pack sender, so the later
		// login with PN has owners to return.
		WebsocketPackHandler.getSingle(app()).sendMPROPack(new Handler(), 0, PN, CODE, "", "", "");
		PnLoginActivity screen = Robolectric.buildActivity(PnLoginActivity.class).setup().get();
		screen.findViewById(R.id.but_pnlogin).performClick();
		assertTrue(waitToast(R.string.phonenumber_null));
		// A number the server has not bound gives the login-failed toast.
		type(screen, R.id.edit_user_pn, "13900000000");
		screen.findViewById(R.id.but_pnlogin).performClick();
		assertTrue(waitToast(R.string.login_failed));

		type(screen, R.id.edit_user_pn, PN);
		screen.findViewById(R.id.but_pnlogin).performClick();
		assertTrue(waitScreen(screen, HomeActivity.class));
		assertEquals(2, owners().size());
		assertEquals(PN, owners().get(0).getPnnumber());
		assertEquals(CODE, owners().get(0).getRc());
		// After phone login the same preference holds the phone number, not the code.
		assertEquals(PN, PreferencesUtil.getInstance().getRC(app()));
	}
}
