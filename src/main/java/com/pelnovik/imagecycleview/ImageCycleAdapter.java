/*
 * Feeds a pager with one new ImageView per page, built in instantiateItem, added to the container,
 * then handed to the listener along with its URL to load, and removed again in destroyItem. The
 * adapter keeps the caller's list rather than a copy, so getCount follows that list as it stands.
 * A click on a page goes back to the listener with that page's position.
 */
package com.pelnovik.imagecycleview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One ImageView a page over the list of image URLs. The listener fills each page and hears its
 * clicks.
 */
public class ImageCycleAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<String> mImageUrlList;
	private ImageCycleViewListener mImageCycleViewListener;

	public ImageCycleAdapter(Context context, ArrayList<String> imageUrlList,
			ImageCycleViewListener imageCycleViewListener) {
		this.mContext = context;
		this.mImageUrlList = imageUrlList;
		this.mImageCycleViewListener = imageCycleViewListener;
	}

	@Override
	public int getCount() {
		return mImageUrlList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page's key, so identity is the whole
		// test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImageCycleViewListener.onImageClick(position, v);
			}
		});
		container.addView(imageView);
		// The view is already in the container when the listener fills it.
		mImageCycleViewListener.displayImage(mImageUrlList.get(position), imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
