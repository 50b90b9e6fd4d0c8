/*
 * Collects feedback text and sends it in an MPFB pack for the default owner stored in the
 * database, then shows a toast for the reply. It extends Activity rather than BaseActivity, so it
 * creates its own UIHandler, which routes every message through handlerUIMessage to
 * handlerFeedbackResult.
 */
package com.pelnovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnovik.R;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.model.Owners;
import com.pelnovik.util.Constants;
import com.pelnovik.util.JsonParseUtil;
import com.pelnovik.websocket.WebsocketPackHandler;

public class FellBackActivity extends Activity {

	private TextView fellback;
	private Button submit;

	private ImageButton back;
	private Owners owners;
	private OwnersDao ownersDao;
	private UIHandler uiHandler;

	// Handle information.
	public static final int MSG_RESULT_FEEDBACK = 1;
	
	private Activity activity;

	protected WebsocketPackHandler packHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_fellback);

		packHandler = WebsocketPackHandler.getSingle(this);
		uiHandler = new UIHandler();

		ownersDao = new OwnersDao(this);
		activity = this;
		
		fellback = (TextView) findViewById(R.id.edit_fellback);
		submit = (Button) findViewById(R.id.but_fellback);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				fellback(arg0);
			}
		});
		
		back = (ImageButton) findViewById(R.id.fellback_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * [User feedback]
	 * @param view
	 */
	protected void fellback(View view) {
		// The text is trimmed, so input made only of spaces counts as empty and nothing is sent.
		String fell = fellback.getText().toString().trim();
		if (fell.equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.fellback_null),
					Toast.LENGTH_SHORT).show();
		} else {
			// When there is no default owner row, nothing is sent and the not-logged-in toast is
			// shown.
			owners = ownersDao.getDefaultOwners();
			if (owners != null) {
				String pn = owners.getPnnumber();
				// A null phone number is sent as an empty string, while the family id and
				// activation code are passed as stored.
				if (pn == null) {
					pn = "";
				}
				packHandler.sendMPFBPack(uiHandler, MSG_RESULT_FEEDBACK, pn,
						owners.getFamilyid(), owners.getRc(), fell);
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.fellback_nologin),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	protected void handlerUIMessage(Message msg) {
		// Message kinds other than MSG_RESULT_FEEDBACK are ignored.
		String result = msg.getData().getString("result");
		switch (msg.what) {
		case MSG_RESULT_FEEDBACK:
			handlerFeedbackResult(result);
			break;
		}
	}

	/**
	 * [Handles the feedback result]
	 * @param result
	 */
	private void handlerFeedbackResult(String result) {

		String toastText = null;
		// An RS other than fail or success leaves toastText null, and that null is still passed to
		// makeText.
		switch (JsonParseUtil.getSingle().getJsonInt(result, "RS")) {
		case Constants.RESULT_FAIL:
			toastText = getString(R.string.feedback_error);
			break;
		case Constants.RESULT_SUCCESS:
			toastText = getString(R.string.feedback_success);
			break;
		default:
			break;
		}
		Toast.makeText(activity,
				toastText, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The handler is created in onCreate on the main thread, so replies posted to it are handled
	 * on that thread.
	 */
	class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handlerUIMessage(msg);
		}
	}

}
