package com.pelnovik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.InputStream;

/**
 * Loads drawable resources as bitmaps and frees a view's background bitmap.
 */
public class ImageUtils {

	/**
	 * Decodes a drawable resource with the lowest colour depth that keeps it readable.
	 */
	public static BitmapDrawable readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeStream(is, null, opt));
	}

	/**
	 * Drops the view's background and recycles its bitmap, if it has one.
	 */
	public static void recycle(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		view.setBackgroundDrawable(null);
		if (background instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
