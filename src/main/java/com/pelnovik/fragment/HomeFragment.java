/*
 * Home screen fragment. It shows the default owner's area and an address built from the family id,
 * a cycling banner of four images, and a door image that starts a Bluetooth open request when
 * tapped. A tap hides the door, slides two halves apart, and calls OpenDoorHelper.openDoor on a
 * worker thread. The result listener turns each code into a message on uiHandler, and
 * handlerUIMessage then sets the door image, plays a sound, and toasts failures. After a success,
 * MyThread waits two seconds and signals mHandler to restore the closed door. A receiver
 * registered in initUI and removed in onDetach either replays the animation or relays a result
 * text.
 */
package com.pelnovik.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovik.R;
import com.pelnovik.activity.LoginActivity;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.imagecycleview.ImageCycleAdapter;
import com.pelnovik.imagecycleview.ImageCycleView;
import com.pelnovik.imagecycleview.ImageCycleViewListener;
import com.pelnovik.model.Owners;
import com.pelnovik.util.SoundPoolHandler;
import com.talvelio.api.lling.OpenDoorHelper;
import com.talvelio.api.lling.OpenDoorResultListener;
import com.talvelio.api.lling.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 首页
 * 
 */
public class HomeFragment extends BaseFragment{
	private static final String TAG = "HomeFragment";
	/**
	 * The click name must match a public method; a tap calls onClickOpenDoor(View), not the
	 * no-argument overload.
	 */
	@ViewInject(id=R.id.image_door,click="onClickOpenDoor")
	ImageView image_door;
	@ViewInject(id=R.id.image_opendoor_left)
	ImageView image_left;
	@ViewInject(id=R.id.image_opendoor_right)
	ImageView image_right;
	@ViewInject(id=R.id.image_side_lock,click="onClickSideLock")
	ImageView side_lock;
	@ViewInject(id=R.id.image_slo) 
	ImageView solImg;
	@ViewInject(id=R.id.text_address)
	TextView address;
	@ViewInject(id=R.id.text_aname)
	TextView aname;
	private Owners owners;
	private OwnersDao ownersDao;
	private SoundPoolHandler sph;
	/**
	 * Created in initUI on the main thread; MyThread sends it what 0 to bring back the closed-door
	 * image.
	 */
	private Handler mHandler = null;

	//通告轮播器
	private ArrayList<String> mImageUrl = null;
	@ViewInject(id = R.id.ad_view) 
	private ImageCycleView mAdView;
	
	/**
	 * The sensor action only replays the opening animation; the opendoor action relays the
	 * intent's msg extra to handlerUIMessage as code 6.
	 */
	private String ACTION_SENSOR="com.pelnovik.sensor";
	private String ACTION_OPENDOOR="com.pelnovik.opendoor";
	private OpendoorReceiver opendoorReceiver=null;
	//广告图片地址
	private String imageUrl1="http://img.pconline.com.cn/images/upload/upc/tx/wallpaper/1403/30/c2/32623692_1396175718998_800x600.jpg";
	private String imageUrl2="http://img.pconline.com.cn/images/upload/upc/tx/wallpaper/1403/30/c2/32623690_1396175717905_800x600.jpg";
	private String imageUrl3="http://img.pconline.com.cn/images/upload/upc/tx/wallpaper/1403/30/c2/32623689_1396175716873_800x600.jpg";
	private String imageUrl4="http://img.pconline.com.cn/images/upload/upc/tx/wallpaper/1403/30/c2/32623687_1396175715676_800x600.jpg";
	private ImageCycleAdapter cycleAdapter;
	/**
	 * Each banner slot is loaded through the ImageLoader singleton; clicks on banner images are
	 * ignored.
	 */
	private ImageCycleViewListener mAdCycleViewListener=new ImageCycleViewListener() {
		
		@Override
		public void onImageClick(int position, View imageView) {
			
		}
		
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};
	
	/**
	 * Read from the application's default owner at tap time and captured by the worker thread that
	 * calls openDoor.
	 */
	private String key;
	@Override
	protected View getLayoutView(LayoutInflater inflater) {
		// With a null root, the attachToRoot flag has no effect and the XML root's layout params
		// are not applied to a parent.
		return inflater.inflate(R.layout.fragment_home, null, true);
	}
	@Override
	protected void initUI() {
		ownersDao=new OwnersDao(getActivity());
		// The header reads the owner from the local database, while the tap handlers read it from
		// the application.
		owners=ownersDao.getDefaultOwners();
		if (owners!=null) {
			String a_name=owners.getAreaName();
			aname.setText(a_name);
			String add=owners.getFamilyid();
			// Fixed positions 18-19, 21-22 and 24-25 are read, so the family id must be at least
			// 26 characters long. parseInt drops leading zeros: "02", "05" and "01" become 2, 5
			// and 1, each followed by the danyuan, lou and hao strings.
			String add_d=add.substring(18, 20);
			String add_l=add.substring(21, 23);
			String add_h=add.substring(24, 26);

			address.setText(Integer.parseInt(add_d)+getResources().getString(R.string.danyuan)+Integer.parseInt(add_l)+getResources().getString(R.string.lou)+Integer.parseInt(add_h)+getResources().getString(R.string.hao));
		}
		sph=SoundPoolHandler.getSingle(getActivity());
		
		//首页滚动条
		mImageUrl=new ArrayList<String>();
		mImageUrl.add(imageUrl1);
		mImageUrl.add(imageUrl2);
		mImageUrl.add(imageUrl3);
		mImageUrl.add(imageUrl4);
		// The adapter receives BaseFragment's base context, the four URLs, and the listener that
		// loads each one.
		cycleAdapter=new ImageCycleAdapter(context, mImageUrl, mAdCycleViewListener);
		mAdView.setAdapter(cycleAdapter);
		mAdView.startImageCycle();
		
		
		//---------------------------------领领通开门部分------------------------------------------------
		OpenDoorHelper.getSingle().initConf(getActivity());

		
		//----------------------------------------------------------------------------------------------
		//注册开门广播监听
		unRegisterOpendoorReceiver();
		// Any earlier receiver is unregistered first, with errors ignored when none exists, so a
		// repeated initUI does not leave two registrations. A fresh receiver is then created and
		// registered with the activity.
		opendoorReceiver=new OpendoorReceiver();
		registeropendoorReceiver();
		
		// Starts in the closed state: the door image is shown and both halves stay hidden until a
		// tap.
		image_door.setVisibility(View.VISIBLE);
		image_door.setBackgroundDrawable(getResources().getDrawable(R.drawable.opendoor));
		image_left.setVisibility(View.INVISIBLE);
		image_right.setVisibility(View.INVISIBLE);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The isAdded check skips a restore that arrives after the fragment has left its
				// activity, since getResources needs an attached fragment.
				if(msg.what==0 && isAdded()){
					image_door.setVisibility(View.VISIBLE);
					image_door.setBackgroundDrawable(getResources().getDrawable(R.drawable.opendoor));
				}
			}
		};
	}
	@Override
	protected void handlerUIMessage(Message msg) {
		// Results can arrive after detaching, when getActivity would return null, so processing
		// stops there.
		if (!isAdded()) {
			return;
		}
		// Empty means no toast; each failure case sets its own text.
		String toastMsg = "";
		// Any message brings the door image back, undoing the hidden state set by a tap.
		image_door.setVisibility(View.VISIBLE);
		
		switch (msg.what) {
		// Success shows the open-door image, starts the two-second restore timer, and plays the
		// open sound.
		case Constants.RS_OD_SUCCESS:
			image_door.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.door));
			new MyThread().start();
			sph.playOpenSound();
			break;
		case Constants.RS_OD_FAILD:
			toastMsg = getActivity().getResources().getString(R.string.open_err);
			image_door.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.opendoor));
			sph.playOpenLose();
			break;
		case Constants.RS_OD_ERROR:
			toastMsg = getActivity().getResources().getString(R.string.open_yc);
			image_door.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.opendoor));
			sph.playOpenLose();
			break;
		case Constants.RS_CONN_ERROR:
			toastMsg = getActivity().getResources().getString(R.string.open_ljyc);
			image_door.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.opendoor));
			sph.playOpenLose();
			break;
		case Constants.RS_CONN_NOFOUND:
			toastMsg = getActivity().getResources().getString(R.string.open_no_device);
			image_door.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.opendoor));
			sph.playOpenLose();
			break;
		// Code 6 comes from the opendoor broadcast. Its text becomes the toast, and an empty text
		// counts as success: the open image is shown and the restore timer starts.
		case 6:
			toastMsg=msg.getData().getString("msg");
			if (msg.getData().getString("msg").equals("")) {
				image_door.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.door));
				new MyThread().start();
			}
			break;
		default:
			break;
		}
		if (!toastMsg.equals("")) {
			showToastForLong(toastMsg);
		}
	}

	/**
	 * Bound to the side lock image through injection; a tap does nothing.
	 */
	public void onClickSideLock(View v){
	}
	
	
	//---------------------------------领领通开门部分------------------------------------------------
	OpenDoorResultListener openDoorListener=new OpenDoorResultListener() {
		
		@Override
		public void onResult(int arg0, String arg1) {
			// Each known code is forwarded unchanged as the what value of a message to uiHandler,
			// so the UI work runs in handlerUIMessage; any other code is dropped.
			switch (arg0) {
			case Constants.RS_OD_SUCCESS:
				Message msg1 =new Message();
				msg1.what=Constants.RS_OD_SUCCESS;
				uiHandler.sendMessage(msg1);
				break;
			case Constants.RS_OD_FAILD:
				Message msg2 =new Message();
				msg2.what=Constants.RS_OD_FAILD;
				uiHandler.sendMessage(msg2);
				break;
			case Constants.RS_OD_ERROR:
				Message msg3 =new Message();
				msg3.what=Constants.RS_OD_ERROR;
				uiHandler.sendMessage(msg3);
				break;
			case Constants.RS_CONN_ERROR:
				Message msg4 =new Message();
				msg4.what=Constants.RS_CONN_ERROR;
				uiHandler.sendMessage(msg4);
				break;
			case Constants.RS_CONN_NOFOUND:
				Message msg5 =new Message();
				msg5.what=Constants.RS_CONN_NOFOUND;
				uiHandler.sendMessage(msg5);
				break;
			default:
				break;
			}
		}
	};
	//-----------------------------------------------------------------------------------------------
	public void onClickOpenDoor(View v){
		
		// With no default owner there is no key, so the login screen opens instead.
		if (application.getDefaultOwners()!=null) {
			key=application.getDefaultOwners().getKey();
			image_door.setVisibility(View.INVISIBLE);
			image_left.setVisibility(View.VISIBLE);
			image_right.setVisibility(View.VISIBLE);
			
			// The open request runs off the main thread; its outcome returns through
			// openDoorListener.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					OpenDoorHelper.getSingle().openDoor(OpenDoorHelper.OPENDOOR_TYPE_BLUETOOTH, key, openDoorListener);
				}
			}).start();
			
			// After 100 ms, the left half moves 200 pixels left and the right half 200 pixels
			// right over 500 ms. With fill-after off, both snap back when the animation ends.
			uiHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Animation translateIn = new TranslateAnimation(0, -200, 0, 0);
					translateIn.setDuration(500);
					translateIn.setFillAfter(false);
					
					translateIn.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {
							// The halves stop responding to clicks once the slide begins.
							image_left.setClickable(false);
							image_right.setClickable(false);
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
							
						}
					});
					image_left.startAnimation(translateIn);
					Animation translateIn1 = new TranslateAnimation(0, 200, 0, 0);
					translateIn1.setDuration(500);
					translateIn1.setFillAfter(false);
					image_right.startAnimation(translateIn1);
					
				}
			},100);
		}else {
			
			Intent intent=new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}
	
	/** 只播放开门动画，不发起开门请求 */
	public void onClickOpenDoor(){
		// Plays the same animation as the tap but sends no request. Because no result message
		// follows, its own end listener restores the closed-door image.
		if (application.getDefaultOwners()!=null) {
			key=application.getDefaultOwners().getKey();
			image_door.setVisibility(View.INVISIBLE);
			image_left.setVisibility(View.VISIBLE);
			image_right.setVisibility(View.VISIBLE);
			
			uiHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Animation translateIn = new TranslateAnimation(0, -200, 0, 0);
					translateIn.setDuration(500);
					translateIn.setFillAfter(false);
					
					translateIn.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {
							image_left.setClickable(false);
							image_right.setClickable(false);
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
							image_door.setVisibility(View.VISIBLE);
							image_door.setBackgroundDrawable(getResources().getDrawable(R.drawable.opendoor));
						}
					});
					image_left.startAnimation(translateIn);
					Animation translateIn1 = new TranslateAnimation(0, 200, 0, 0);
					translateIn1.setDuration(500);
					translateIn1.setFillAfter(false);
					image_right.startAnimation(translateIn1);
					
				}
			},100);
		}else {
			
			Intent intent=new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}
	//-----------------------------------------------------------------------------------------------
	
	private class OpendoorReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action string decides the path; an intent with any other action is ignored.
			String action = intent.getAction();
			if (ACTION_SENSOR.equals(action)) {
				onClickOpenDoor();
			}else if(ACTION_OPENDOOR.equals(action)){
				Message msg1 =new Message();
				msg1.what=6;
				Bundle data=new Bundle();  
				data.putString("msg",  intent.getStringExtra("msg"));  
				msg1.setData(data);  
				uiHandler.sendMessage(msg1);
				new MyThread().start();
			}
		}
	}
	
	private void registeropendoorReceiver(){
		IntentFilter opendoorfileter = new IntentFilter();
		opendoorfileter.addAction(ACTION_SENSOR);
		opendoorfileter.addAction(ACTION_OPENDOOR);
		// Registered on the host activity, so onDetach must unregister it from that same activity.
		getActivity().registerReceiver(opendoorReceiver, opendoorfileter);
	}
	
	private void unRegisterOpendoorReceiver() {
		try {
			// Every exception is swallowed, which lets initUI call this before any receiver has
			// been registered.
			getActivity().unregisterReceiver(opendoorReceiver);
		} catch (Exception e) {
		} catch (Throwable e) {
		}
	}
	@Override
	public void onDetach() {
		// Unregisters before super.onDetach, while getActivity still returns the host.
		unRegisterOpendoorReceiver();
		super.onDetach();
	}
	
	/** 两秒后恢复开门按钮 */
	public class MyThread extends Thread{
        public void run(){
        	try {
				// Sleeps on its own thread and then sends what 0 to mHandler; an interruption
				// skips the restore.
				sleep(2000);
				Message msg=new Message();
				msg.what=0;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
	}
	
}
