/*
 * Shows the default owner's phone number and rc, loaded from OwnersDao. The back button closes the
 * page. The exit button asks for confirmation, then calls SysExitUtil.exit and finishes this page.
 */
package com.pelnovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnovik.R;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.model.Owners;
import com.pelnovik.util.SysExitUtil;

public class MyInfoActivity extends Activity {
	private TextView pn, name;
	private OwnersDao ownersDao;
	private Owners owners;
	private ImageButton back;
	private Button exit;
	private Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_info);
		pn = (TextView) findViewById(R.id.text_myinfo_user_pn);
		name = (TextView) findViewById(R.id.text_myinfo_user_name);
		activity =this;
		ownersDao = new OwnersDao(this);
		// May return null when no default owner is stored; the views then keep their layout text.
		owners = ownersDao.getDefaultOwners();
		if (owners != null) {
			if (owners.getPnnumber()!=null) {
			pn.setText(owners.getPnnumber());
			}
			// The rc value is shown in the name field.
			name.setText(owners.getRc());
		}
		back=(ImageButton)findViewById(R.id.image_info_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickBack(v);
			}
		});
		exit=(Button)findViewById(R.id.but_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder =new AlertDialog.Builder(activity);
				builder.setMessage(R.string.myinfo_dialog_title);
				builder.setPositiveButton(R.string.myinfo_dialog_ok, new  DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Exit runs first to close the activities tracked by SysExitUtil. This
						// page never adds itself to that list, so it is also finished directly.
						SysExitUtil.exit();
						dialog.dismiss();

						activity.finish();
					}

				});
				builder.setNegativeButton(R.string.myinfo_dialog_no, new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancelling only closes the dialog and leaves the page open.
						dialog.dismiss();
					}
				
				});
				   AlertDialog dialog = builder.create();
                   dialog.show();
			}
		});
	}
	public void onClickBack(View v){
		finish();
	}
}
