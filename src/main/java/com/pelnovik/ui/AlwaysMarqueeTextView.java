/*
 * Single-line text view that scrolls its text as a marquee with no repeat limit, whichever
 * constructor builds it. TextView runs a marquee only while the view is focused or selected, so
 * isFocused always reports true.
 */
package com.pelnovik.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelnovik.util.NLog;

/**
 * 
 * @ClassName: AlwaysMarqueeTextView
 * @Description: 总是走马灯的textview
 * 
 */
public class AlwaysMarqueeTextView extends TextView
{
	private static final String TAG = "AlwaysMarqueeTextView";

	static
	{
		NLog.setDebug(TAG, false);
	}

	public AlwaysMarqueeTextView(Context context)
	{
		super(context);
		NLog.d(TAG, "AlwaysMarqueeTextView(Context context)");
		setDefaultValue();
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		NLog.d(TAG, "AlwaysMarqueeTextView(Context context, AttributeSet attrs)");
		setDefaultValue();
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		NLog.d(TAG, "AlwaysMarqueeTextView(Context context, AttributeSet attrs,\tint defStyle)");
		setDefaultValue();
		// Only this constructor requests focus.
		this.requestFocus();
	}

	private void setDefaultValue()
	{
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 makes the marquee repeat indefinitely.
		setMarqueeRepeatLimit(-1);
		setSingleLine(true);

		// 必须是true，否则无法一直滚动
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/*
	 * 一定要重写此方法,不然走马灯不启动
	 */
	@Override
	public boolean isFocused()
	{
		// Reporting focus regardless of the real state keeps the marquee running even when another
		// view holds focus.
		return true;
	}

}
