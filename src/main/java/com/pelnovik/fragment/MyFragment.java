/*
 * Fragment that initUI fills with the default owner's area and name, fixed score texts, and two
 * lists built with MyAdapter. The image_new marker is hidden when VersionManager.checkVersion
 * returns true and shown otherwise. The first list holds three string resources drawn in grey and
 * has no click listener. The second holds two strings and opens one of two activities based on the
 * tapped row's text. Two injected layouts open the profile screen and the version screen.
 */
package com.pelnovik.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnovik.R;
import com.pelnovik.activity.AboutUsActivity;
import com.pelnovik.activity.FellBackActivity;
import com.pelnovik.activity.MyInfoActivity;
import com.pelnovik.activity.VersionActivity;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.model.Owners;
import com.pelnovik.version.VersionManager;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的
 * 
 */
public class MyFragment extends BaseFragment {
	private static final String TAG = "MyFragment";
	@ViewInject(id = R.id.list_my_info)
	private ListView listmyinfo;
	@ViewInject(id = R.id.list_my_setting)
	private ListView listmysetting;
	@ViewInject(id = R.id.text_my_title)
	private TextView mytitle;
	@ViewInject(id = R.id.image_my_head)
	private ImageView myhead;
	@ViewInject(id = R.id.text_my_name)
	private TextView myname;
	@ViewInject(id = R.id.text_my_integral)
	private TextView myintegral;
	@ViewInject(id = R.id.text_my_ranking)
	private TextView myranking;
	@ViewInject(id = R.id.image_new)
	private ImageView image_new;
	@ViewInject(id = R.id.go_to_info, click = "onClickGoInfo")
	private LinearLayout layout;

	@ViewInject(id = R.id.gengxin, click = "onClickGenXin")
	private LinearLayout layoutgx;

	private Owners owners;
	private OwnersDao ownersDao;
	private String[] infooptions;
	/**
	 * Labels for the second list; taps are matched back to activities by comparing with these same
	 * string resources.
	 */
	private ArrayList<String> arrayList = new ArrayList<>();

	@Override
	protected View getLayoutView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_my, null, true);
	}

	@Override
	protected void initUI() {
		infooptions = new String[] {
				context.getResources().getString(R.string.my_item_fk),
				context.getResources().getString(R.string.my_item_yh),
				context.getResources().getString(R.string.my_item_kb), };
		ownersDao = new OwnersDao(getActivity());
		owners = ownersDao.getDefaultOwners();
		if (VersionManager.checkVersion(getActivity())) {
			image_new.setVisibility(View.INVISIBLE);
		} else {
			image_new.setVisibility(View.VISIBLE);
		}
		if (owners != null) {
			mytitle.setText(owners.getAreaName());
			myhead.setBackgroundResource(R.drawable.head);
			myname.setText(owners.getName());
			// Fixed texts that are not read from owners.
			myintegral.setText("56");
			myranking.setText("134");
		} else {
			// With no owner, the gengxin layout is made non-focusable, but its injected click
			// handler stays bound.
			layoutgx.setFocusable(false);

		}
		arrayList
				.add(getResources().getString(R.string.my_item_yj));
		arrayList
				.add(getResources().getString(R.string.my_item_gy));

		// Passing false draws this list's text grey; the settings list passes true and keeps the
		// layout's colour.
		MyAdapter infoAdapter = new MyAdapter(getActivity(), infooptions, false);
		listmyinfo.setAdapter(infoAdapter);
		// The adapter takes an array, so the list is copied in order, keeping positions aligned
		// with arrayList.
		String[] my_setting_options = new String[arrayList.size()];


		for (int i = 0; i < arrayList.size(); i++) {
			my_setting_options[i] = arrayList.get(i);
		}
		MyAdapter my_settingAdapter = new MyAdapter(getActivity(),
				my_setting_options, true);
		listmysetting.setAdapter(my_settingAdapter);
		listmysetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes arrayList directly, which works because the adapter's
				// array was copied from it in the same order. Both checks run, and at most one of
				// them matches.
				if (arrayList.get(arg2).equals(
						context.getResources()
								.getString(R.string.my_item_yj))) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FellBackActivity.class);
					startActivity(intent);
				}
				if (arrayList.get(arg2).equals(
						context.getResources().getString(R.string.my_item_gy))) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), AboutUsActivity.class);
					startActivity(intent);
				}

			}

		});
	}

	@Override
	protected void handlerUIMessage(Message msg) {

	}
	public void onClickGoInfo(View v) {

		Intent intent = new Intent();
		intent.setClass(getActivity(), MyInfoActivity.class);
		startActivity(intent);
	}

	public void onClickGenXin(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), VersionActivity.class);

		startActivity(intent);
	}

	/**
	 * Holds a row's text view in the row's tag, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView contentTxt;
	}

	private class MyAdapter extends BaseAdapter {

		private String[] objects = null;
		/**
		 * False makes the text grey. It is applied only when a row is first inflated, which is
		 * enough because each adapter has a single setting.
		 */
		private boolean isEnable = true;
		private Context context;

		public MyAdapter(Context context, String[] objects, boolean isEnable) {
			this.context = context;
			this.objects = objects;
			this.isEnable = isEnable;
		}

		@Override
		public int getCount() {

			// A null array yields an empty list.
			return objects == null ? 0 : objects.length;
		}

		@Override
		public Object getItem(int position) {
			return objects == null ? null : objects[position];
		}

		@Override
		public long getItemId(int arg0) {

			// Every row reports id 0; the click listener works from position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// New rows are inflated and tagged with a holder; recycled rows reuse the holder from
			// their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_my_listitem, null);
				holder.contentTxt = (TextView) convertView
						.findViewById(R.id.text_mylist_options);
				if (!isEnable) {
					// The colour comes from the fragment's resources, not the adapter's context.
					holder.contentTxt.setTextColor(getResources().getColor(R.color.color_grey1));
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.contentTxt.setText(objects[position]);
			return convertView;
		}
	}
}
