/*
 * Binds notification rows from a database cursor into list items showing a title, the content and
 * a date label, and opens NotificationDetailActivity with the row's values when an item is tapped.
 * newView inflates the item layout and caches its three TextViews in a ViewHolder stored as the
 * view's tag. bindView reads that holder back for each row it fills. updateData swaps in a newly
 * queried cursor.
 */
package com.pelnovik.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnovik.R;
import com.pelnovik.activity.NotificationDetailActivity;
import com.pelnovik.util.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationsAdapter extends CursorAdapter {

	public NotificationsAdapter(Context context, Cursor c) {
		// Passing true asks CursorAdapter to requery automatically when the cursor's content
		// changes.
		super(context, c, true);
	}

	@Override
	public void bindView(final View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		final String title = cursor.getString(cursor.getColumnIndex(
				"title"));
		final String content = cursor.getString(cursor.getColumnIndex(
				"content"));
		final String date = cursor.getString(cursor.getColumnIndex(
				"p_time"));

		holder.titleTxt.setText(title);
		holder.contentTxt.setText(content);
		// Parsing falls back to the current time, so an unparseable p_time still yields a
		// millisecond value for the label.
		long time = this.getFormatDate(date).getTime();
		holder.dateTxt.setText(Constants.parseIntervalDate(context, time));
		// The listener is replaced on every bind, so a recycled row opens the values of the row it
		// now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(view.getContext(),
						NotificationDetailActivity.class);
				i.putExtra("title", title);
				i.putExtra("content", content);
				i.putExtra("p_time", date);
				view.getContext().startActivity(i);
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private Date getFormatDate(String dateStr) {
		// Matches dates written like 2015年03月01日, which gives midnight local time of that day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = null;
		try{
	        date = formatter.parse(dateStr);
	    } catch (ParseException ex){
	        date = new Date();
	    }
		return date;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_property_notification_item, null);
		holder.titleTxt = (TextView) view.findViewById(
				R.id.view_notification_title_txt);
		holder.contentTxt = (TextView) view.findViewById(
				R.id.view_notification_content_txt);
		holder.dateTxt = (TextView) view.findViewById(
				R.id.view_notification_date_txt);

		view.setTag(holder);
		return view;
	}

	/**
	 * PropertyFragment calls this with a fresh query each time it is told the notifications
	 * changed.
	 */
	public void updateData(Cursor cursor) {
		// Closes the previous cursor and redraws every visible row from the new one.
		changeCursor(cursor);
	}
	
	private class ViewHolder {
		private TextView titleTxt;
		private TextView contentTxt;
		private TextView dateTxt;
	}

}
