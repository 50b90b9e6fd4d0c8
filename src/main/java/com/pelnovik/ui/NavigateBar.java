/*
 * Bottom bar that inflates its three-button layout into itself and reports taps through a single
 * listener. Each button calls callBack with its own switch code: home, property or my. Taps made
 * before setOnSwitchFragmentListener, or after it is set to null, are ignored.
 */
package com.pelnovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnovik.R;
import com.pelnovik.fragment.OnSwitchFragmentListener;
import com.pelnovik.util.NLog;

/**
 * 底部导航栏
 */
public class NavigateBar extends LinearLayout
{
	private static final String TAG = "NavigateBar";
	static
	{
		// 日志打印开关
		NLog.setDebug(TAG, true);
	}
	
	// 回调监听
	private OnSwitchFragmentListener switchListener = null;

	private View view = null;
	// 导航栏按钮对象
	private LinearLayout homeBtn = null;
	private LinearLayout propertyBtn = null;
	private LinearLayout myBtn= null;

	public NavigateBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLayout();
	}

	public NavigateBar(Context context)
	{
		super(context);
		initLayout();
	}

	private void initLayout()
	{
		// Inflating with this as the root attaches the layout's views directly under this
		// LinearLayout, and the returned view is the bar itself.
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_navigate, this);
		homeBtn = (LinearLayout) view.findViewById(R.id.navigate_home);
		homeBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != switchListener)
				{
					// The second argument is always null.
					switchListener.callBack(OnSwitchFragmentListener.CODE_SWITCH_HOME, null);
				}
			}
		});

		propertyBtn = (LinearLayout)view.findViewById(R.id.navigate_property);
		propertyBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != switchListener)
				{
					switchListener.callBack(OnSwitchFragmentListener.CODE_SWITCH_PROPERTY, null);
				}
			}
		});

		// Each lookup assumes its ID exists in view_navigate; a missing one leaves the field null,
		// and the next setOnClickListener throws.
		myBtn = (LinearLayout) view.findViewById(R.id.navigate_my);
		myBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != switchListener)
				{
					switchListener.callBack(OnSwitchFragmentListener.CODE_SWITCH_MY, null);
				}
			}
		});
	}
	
	/**
	 * 设置回调
	 * @param switchListener
	 */
	public void setOnSwitchFragmentListener(OnSwitchFragmentListener switchListener)
	{
		// Only one listener is held, and setting a new one replaces the old one for all three
		// buttons.
		this.switchListener = switchListener;
	}
	
	public void showNavigate()
	{}
}
