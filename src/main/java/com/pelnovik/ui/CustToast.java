/*
 * Toast subclass that replaces whatever view is supplied with its own inflated layout and routes
 * setText to the TextView inside it. setView must be called before either setText, since
 * contentTxt stays null until then.
 */
package com.pelnovik.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnovik.R;

/**
 * 
 * @ClassName: CustToast
 * @Description: 自定义toast
 * 
 */
public class CustToast extends Toast
{
	private Context context = null;
	private TextView contentTxt = null;

	public CustToast(Context context)
	{
		super(context);
		this.context = context;
	}

	
	/*
	 * 该函数重写，屏蔽了原有的Toast绑定的View
	 */
	@Override
	public void setView(View view)
	{
		// The view argument is ignored; a new layout is inflated on every call, and contentTxt
		// points to the newest one.
		View toastView = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
		
		contentTxt = (TextView) toastView.findViewById(R.id.tv_toast_content);
		super.setView(toastView);
	}

	
	/*
	 * 该函数重写，重新设置显示内容
	 */
	@Override
	public void setText(CharSequence s)
	{
		contentTxt.setText(s);
	}


	/*
	 * 该函数重写，重新设置显示内容
	 */
	@Override
	public void setText(int resId)
	{
		contentTxt.setText(resId);
	}

	
}
