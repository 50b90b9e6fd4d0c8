/*
 * Scales layout sizes from a 640×1136 design reference to the current screen. The constructor
 * measures the display once and stores a width factor and a height factor. scale then multiplies a
 * LayoutParams' fixed width, height and margins by these factors in place. In same-ratio mode both
 * factors become the smaller one, which keeps the aspect ratio. getStatusBarHeight is a separate
 * static helper that reads an internal dimension by reflection.
 */
package com.pelnovik.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.pelnovik.util.NLog;

/**
 * 
 * @ClassName: AutoScale
 * @Description: 适配不同分辨率屏幕的工具类
 * 
 */
public class AutoScale
{
	private static final String TAG = "AutoScale";
	private static final int deviceWidth = 640;
	private static final int deviceHeight = 1136;

	static
	{
		NLog.setDebug(TAG, false);
	}
	private float scaleW = 0;
	private float scaleH = 0;
	
	// 是否按同样比例进行缩放
	private boolean isSameRatio = false;
	
	public AutoScale(Context context)
	{
		isSameRatio = false;
		this.getScale(context);
	}

	public AutoScale(Context context, boolean isSameRatio)
	{
		// The flag must be set before getScale runs, because getScale reads it to merge the
		// factors.
		this.isSameRatio = isSameRatio;
		this.getScale(context);
		NLog.d(TAG, "AutoScale(isSameRatio="+isSameRatio+")");
	}
	
	public float getScaleH()
	{
		// Zero maps to a neutral factor of 1; getScale already replaces non-positive results with
		// 1.
		return scaleH == 0 ? 1:scaleH;
	}

	public float getScaleW()
	{
		return scaleW == 0 ? 1:scaleW;
	}

	private void getScale(Context context)
	{
		int screenWidth, screenHeight;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		NLog.i(TAG, "dm.widthPixels = " + dm.widthPixels);
		NLog.i(TAG, "dm.heightPixels = " + dm.heightPixels);
		
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		NLog.d(TAG, "in getScale(), screenWidth=" + screenWidth + ", screenHeight=" + screenHeight);
		NLog.d(TAG, "in getScale(), DisplayMetrics: "+dm.toString());
		// For a 1080×1920 screen, scaleW = 1080/640 = 1.6875 and scaleH = 1920/1136 ≈ 1.690.
		scaleW = screenWidth * 1.0f / deviceWidth;
		scaleW = scaleW > 0 ? scaleW : 1;
		NLog.d(TAG, "in getScale(), scaleW = " + scaleW);
		
		scaleH = screenHeight * 1.0f / deviceHeight;
		scaleH = scaleH > 0 ? scaleH:1;
		NLog.d(TAG, "in getScale(), scaleH = " + scaleH);
		
		// With the numbers above, same-ratio mode sets both factors to 1.6875, the smaller one, so
		// neither axis grows past the tighter fit.
		if (isSameRatio)
		{
			// 要按同样的比例缩放，就直接取缩放幅度小的那个数值
			if (scaleW < scaleH)
			{
				scaleH = scaleW;
			}
			else
			{
				scaleW = scaleH;
			}
			
			NLog.d(TAG, "in getScale(), ** after adjust, scaleW="+scaleW+", scaleH="+scaleH);
		}
	}

	public void scale(ViewGroup.LayoutParams lp)
	{
		// 检查是否需要进行缩放，Android定义的几个特殊值不进行缩放
		if (isNotSpecialMode(lp.width))
		{
			NLog.d(TAG, "orig width="+lp.width);
			// The cast truncates toward zero: a 100-pixel width at 1.6875 becomes 168, not 169.
			lp.width = (int) (lp.width * scaleW);
			NLog.d(TAG, "scaled width="+lp.width);
		}
		
		if (isNotSpecialMode(lp.height))
		{
			NLog.d(TAG, "orig height="+lp.height);
			lp.height = (int) (lp.height * scaleH);
			NLog.d(TAG, "scaled height="+lp.height);
		}

		// 下面为margin也需要适配
		if (lp instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams tmplp = (ViewGroup.MarginLayoutParams) lp;
			NLog.d(TAG, "scale margin, topMargin="+tmplp.topMargin+", bottomMargin="+tmplp.bottomMargin+", leftMargin="+tmplp.leftMargin+", rightMargin="+tmplp.rightMargin);
			// Vertical margins use scaleH and horizontal margins use scaleW, matching their axis;
			// margins are scaled even when width or height held a special value.
			tmplp.topMargin = (int) (tmplp.topMargin * scaleH);
			tmplp.bottomMargin = (int) (tmplp.bottomMargin * scaleH);
			tmplp.leftMargin = (int) (tmplp.leftMargin * scaleW);
			tmplp.rightMargin = (int) (tmplp.rightMargin * scaleW);
			NLog.d(TAG, "After scale margin, topMargin="+tmplp.topMargin+", bottomMargin="+tmplp.bottomMargin+", leftMargin="+tmplp.leftMargin+", rightMargin="+tmplp.rightMargin);
		}
	}
	
	// 非Android定义的几个特殊模式
	private boolean isNotSpecialMode(int size)
	{
		boolean bNotSpecial = true;
		// FILL_PARENT and MATCH_PARENT share the value -1 and WRAP_CONTENT is -2; only these
		// negative markers are left unscaled.
		if (ViewGroup.LayoutParams.WRAP_CONTENT == size || 
				ViewGroup.LayoutParams.FILL_PARENT == size || 
				ViewGroup.LayoutParams.MATCH_PARENT == size)
		{
			bNotSpecial = false;
		}
		
		return bNotSpecial;
	}
    /**
     *  获取状态栏高度
     * @param context
     * @return
     */
	public static int getStatusBarHeight(Context context){  
		    int statusBarHeight = 0;  
		 try {  
		   // Any failure here, whether the class, the field or the resource is missing, is caught,
		   // and the method returns 0.
		   Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");  
		   Object dimenObject = dimenClass.newInstance();  
		       int statusBarHeightId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenObject).toString());  
		       statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
		       NLog.v(TAG, "the status bar height is : " + statusBarHeight);
		   } catch (Exception e) {  
		       e.printStackTrace();  
		   }  
		   return statusBarHeight;  
	} 
}
