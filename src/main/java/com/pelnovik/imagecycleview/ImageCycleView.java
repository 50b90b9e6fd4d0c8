/*
 * A banner control that pages through images in a ViewPager, shows a row of indicator dots and
 * switches pages on a timer. setAdapter builds one dot per page. The page-change listener marks
 * the selected dot, and when a drag at either end page moves nothing, it wraps to the other end. A
 * Timer fires every pageSwitchTime milliseconds and posts a step to a Handler, which advances the
 * index with wrap-around. Touching the pager stops the timer and lifting the finger restarts it.
 * setAdapter should come before startImageCycle, because each step does nothing until the dots
 * exist.
 */
package com.pelnovik.imagecycleview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnovik.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页图片轮播控件.
 */
public class ImageCycleView extends LinearLayout{
	
	/** Pager的适配器. */
	private PagerAdapter mAdvAdapter;
	/** 界面显示的ViewPage，ImageView实现轮播图片. */
	private ViewPager mAdvPager = null;
	/**
	 * Holds the dot last built by initPageCount and serves only as a loop variable there.
	 */
	private ImageView mImageView = null;
	/**
	 * 包含各图片View的数组.
	 * 
	 * 图片界面元素列表.
	 * */
	private ImageView[] mImageViews = null;
	/**
	 * Container from the inflated layout that holds the indicator dots.
	 */
	private ViewGroup mGroup;
	/** 当前图片索引. */
	private int mImageIndex = 0;
	/** 缩放比例. */
	private float mScale;
	/**
	 * 用于管理 ImageCycleView 中设置的界面元素的上下文对象 @see #mImageViews
	 */
	private Context mContext;
	/** 当获得焦点时对应的View radio button. */
	private int onFocusDrawableResid = R.drawable.banner_dian_focus;
	/** 当失去焦点时对应的View radio button. */
	private int onBlurDrawableResid = R.drawable.banner_dian_blur;
	/** 默认界面切换的时间. */
	private final int DEFAULT_PAGE_SWITCH_TIME = 3000;
	/** 界面切换的时间间隔. */
	private int pageSwitchTime = DEFAULT_PAGE_SWITCH_TIME;
	/** Handler对象，用于通知UI线程 - 切换新的Page. */
	private Handler mHandler = new Handler();
	/** 定时器对象，作为切换界面效果的Timer实现. */
	private Timer pageSwitchTimer = null;
	/**
	 * 定时器TimerTask对象.
	 * */
	private PageSwitchTask pageSwitchTask = null;

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Screen density, used to convert the dots' 5dp padding to pixels.
		this.mScale = context.getResources().getDisplayMetrics().density;
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		this.mAdvPager = (ViewPager) findViewById(R.id.adv_pager);
		// Selecting a page recolors the dots and keeps mImageIndex in step with the pager, so the
		// timer advances from the page the user left.
		this.mAdvPager.setOnPageChangeListener(new GuidePageChangeListener());
		this.mAdvPager.setOnTouchListener(new OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				// Any touch action except ACTION_UP and ACTION_CANCEL stops auto-scrolling, and the
				// end of the gesture restarts it. Returning false lets the ViewPager still handle the
				// swipe.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// 开始图片滚动
					startImageTimerTask();
					break;
				default:
					// 停止图片滚动
					stopImageTimerTask();
					break;
				}
				return false;
			}
		});
		this.mGroup = (ViewGroup) findViewById(R.id.viewGroup);
	}
	
	private void startImageTimerTask() {  
		// 停止定时器
		stopImageTimerTask();
		// A cancelled TimerTask or Timer cannot be scheduled again, so each start stops the old
		// pair and builds new ones.
		this.pageSwitchTask = new PageSwitchTask();
		this.pageSwitchTimer = new Timer("TIMER_PAGE_SWITCH");
		// 按切换时间间隔定时切换图片
		this.pageSwitchTimer.scheduleAtFixedRate(this.pageSwitchTask,
				this.pageSwitchTime, this.pageSwitchTime);
	}
	
	private void stopImageTimerTask() {
	    // 停止定时器
	    if (this.pageSwitchTimer != null) {
	        this.pageSwitchTimer.purge();
	        this.pageSwitchTimer.cancel();
	        this.pageSwitchTimer = null;
	        this.pageSwitchTask.cancel();
	        this.pageSwitchTask = null;
	    }
	}

	/** 开始滚动. */
    public void startImageCycle() {
    	startImageTimerTask();
    }

    /** 初始化圆点页数. */
    private void initPageCount(int pagerSize) {
    	// Clearing first keeps repeated setAdapter calls from piling up dots.
    	mGroup.removeAllViews();
    	// 设置ImageView数量
        mImageViews = new ImageView[pagerSize];
        for (int i = 0; i < pagerSize; i++) {
            mImageView = new ImageView(mContext);
            // Rounds 5dp to pixels: density 1.5 gives 7.5 + 0.5 = 8, and density 2.0 gives 10.5,
            // which truncates to 10.
            int imagePadding = (int) (mScale * 5 + 0.5f);// XP与DP转换，适应不同分辨率
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            layoutParams.leftMargin = 25;
            mImageView.setLayoutParams(layoutParams);
            mImageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

            mImageViews[i] = mImageView;
            if (i == 0) {
                // 默认选中第一张图片
                mImageViews[i].setBackgroundResource(this.onFocusDrawableResid);
            } else {
                mImageViews[i].setBackgroundResource(this.onBlurDrawableResid);
            }

            mGroup.addView(mImageViews[i]);
        }
    }
    
    /** 停止滚动. */
    public void pushImageCycle() {
    	stopImageTimerTask();
    }

	/** 获取当前的页面切换时间间隔. */
    public int getPageSwitchTime() {
        return pageSwitchTime;
    }
    
    /** 设置界面切换时间. @param switchTime 切换时间，单位毫秒(ms).  */
    public void setPageSwitchTime(int switchTime) {
    	this.pageSwitchTime = switchTime;
    }
    
    /** @return 获取处于当前状态（被选中） ViewPager Item 对应的背景图片资源id */
    public int getOnFocusDrawableResid() {
        return onFocusDrawableResid;
    }
    
    /** 设置被选中的图片资源. */
    public void setOnFocusDrawableResid(int onFocusDrawableResid) {
        this.onFocusDrawableResid = onFocusDrawableResid;
    }
    
    /** 获取处于当前状态（未被选择，模糊图片） ViewPager Item 对应的背景图片资源id. */
    public int getOnBlurDrawableResid() {
        return onBlurDrawableResid;
    }
    
    /** 设置未被选择的图片资源. */
    public void setOnBlurDrawableResid(int onBlurDrawableResid) {
        this.onBlurDrawableResid = onBlurDrawableResid;
    }
    
    public PagerAdapter getAdapter() {
        return this.mAdvAdapter;
    }

    public void setAdapter(PagerAdapter adapter) {
    	this.mAdvAdapter = adapter;
        if (adapter != null) {
            // The dots are built before the pager gets the adapter, so mImageViews exists before
            // any page-change callback indexes it; the page count is read only once, here.
            this.initPageCount(adapter.getCount());
            this.mAdvPager.setAdapter(adapter);
        }
    }
	
	/**
	 * 指导页面改变监听器.
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        
		boolean isScrolled = false;

		/**
		 * This method will be invoked when the current page is scrolled, either
		 * as part of a programmatically initiated smooth scroll or a user
		 * initiated touch scroll.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * This method will be invoked when a new page becomes selected.
		 * Animation is not necessarily complete.
		 */
		@Override
		public void onPageSelected(int i) {
			
			// 设置图片为获焦状态
			mImageIndex = i;
			// Indexes the dots directly, so a page index must stay below the dot count taken from
			// getCount.
			mImageViews[i].setBackgroundResource(onFocusDrawableResid);
			for (int j = 0; j < mImageViews.length; j++) {
				if (i != j) {
					mImageViews[j].setBackgroundResource(onBlurDrawableResid);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			// 页面正在自动滑向最终位置
			case ViewPager.SCROLL_STATE_SETTLING:
				// SETTLING means the page is moving to a position after a released drag or a
				// smooth setCurrentItem.
				isScrolled = true;
				break;
                
			// 页面正在被拖动
			case ViewPager.SCROLL_STATE_DRAGGING:
				// A new drag clears the flag, so only settling during this gesture counts.
				isScrolled = false;
				break;
                
			// 当页面滑动后恢复到一个正常的状态
			// 在首尾页未发生滑动时循环跳转
			case ViewPager.SCROLL_STATE_IDLE:
				// A drag at an end page that moves nothing goes from DRAGGING to IDLE with no
				// SETTLING. With 4 pages, pulling past page 3 jumps to page 0, and pulling before
				// page 0 jumps to page 3.
				if ((mImageIndex == mImageViews.length - 1) && !isScrolled) {
					mImageIndex = 0;
					mAdvPager.setCurrentItem(mImageIndex);
				} else if ((mImageIndex == 0) && !isScrolled) {
					mImageIndex = mImageViews.length - 1;
					mAdvPager.setCurrentItem(mImageIndex);
				}
				break;
			}
		}
	}
    
    /** 轮播切换任务. */
    private class PageSwitchTask extends TimerTask{
        @Override
        public void run(){
            // This runs on the Timer's own thread, so the page change is posted to mHandler, which
            // is bound to the thread that built this view.
            mHandler.post(new PageSwitchRunnable());
        }
    }
    
    /** 图片轮播任务. */
    private class PageSwitchRunnable implements Runnable {
        @Override
        public void run() {
        	// Timer ticks before setAdapter do nothing. Otherwise the index wraps: with 3 pages,
        	// index 2 becomes 3 and resets to 0.
        	if(mImageViews != null) {
        		mImageIndex++;
        		if (mImageIndex == mImageViews.length) {
        			mImageIndex = 0;
        		}
        		mAdvPager.setCurrentItem(mImageIndex);
        	}
        }
    }
}
