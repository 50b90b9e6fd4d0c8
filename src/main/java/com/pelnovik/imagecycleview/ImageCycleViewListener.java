package com.pelnovik.imagecycleview;

import android.view.View;
import android.widget.ImageView;

/** 轮播控件的监听器. */
public interface ImageCycleViewListener {

	/**
	 * 单击轮播图片事件
	 */
	public void onImageClick(int position, View imageView);

	/**
	 * 显示图片
	 */
    public void displayImage(String content, ImageView imageView);
}
