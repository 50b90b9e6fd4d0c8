package com.pelnovik.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnovik.ui.AutoScale;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
	/**
	 * Formats and scales text for display.
	 */
	public static String formatTime(long timestamp, String timeFormat){
		// Builds a new formatter on each call, using the default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat(timeFormat);
		Date date = new Date(timestamp);
		return df.format(date);
	}
	
	private final static String TAG = "StringUtils";
	static{
		NLog.setDebug(TAG, true);
	}
	/**
	 * getTextSize returns pixels. The result is multiplied by the width scale from AutoScale and
	 * written back, so 20px with a scale of 1.5 becomes 30px. Calling it twice on the same view
	 * compounds the scale.
	 */
	public static void scaleSize(Context context, TextView view){
		float size = view.getTextSize();
		NLog.d(TAG, "before resize, textSize="+size);
		AutoScale as = new AutoScale(context);
		size *= as.getScaleW();
		// Pixel units are needed because the size is already in pixels; scaled units would apply
		// the display density a second time.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		NLog.d(TAG, "after resize textSize="+size+", scale="+as.getScaleW());
	}

	public static void scaleSize(Context context, Button view) {
		float size = view.getTextSize();
		NLog.d(TAG, "before resize, textSize=" + size);
		AutoScale as = new AutoScale(context);
		size *= as.getScaleW();
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		NLog.d(TAG, "after resize textSize=" + size + ", scale=" + as.getScaleW());
	}
	public static void scaleSize(Context context, EditText view){
		float size = view.getTextSize();
		NLog.d(TAG, "before resize, textSize="+size);
		AutoScale as = new AutoScale(context);
		size *= as.getScaleW();
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		NLog.d(TAG, "after resize textSize="+size+", scale="+as.getScaleW());
	}
}
