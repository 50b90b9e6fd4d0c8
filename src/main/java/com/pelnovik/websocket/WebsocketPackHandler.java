/*
 * Builds the JSON request packs the app sends over its long-lived websocket, and handles some of
 * the server's replies and pushed notifications. Each send method fills a JsonPackUtil with R
 * naming the request plus its fields, then hands the text to send(). send() passes it, with a
 * caller's Handler and what code, to the shared WSLongConnectManager. Incoming text is read with
 * JsonParseUtil: an MPUE reply deletes the matching stored Event, MPEP data is saved as the latest
 * VersionInfo, MPSD clears application data, and each offline or area notification is acknowledged
 * with an NR pack. Those acknowledgements are queued through MainHandler, so NR sends run on the
 * thread whose Looper it is bound to.
 */
package com.pelnovik.websocket;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelnovik.application.ZhihuichengApplication;
import com.pelnovik.db.EventDao;
import com.pelnovik.db.NotificationDao;
import com.pelnovik.model.Event;
import com.pelnovik.model.Notification;
import com.pelnovik.model.VersionInfo;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.util.Configs;
import com.pelnovik.util.Constants;
import com.pelnovik.util.JsonPackUtil;
import com.pelnovik.util.JsonParseUtil;
import com.pelnovik.util.NLog;

import java.util.List;

public class WebsocketPackHandler {
	
	private static final String TAG = "WebsocketPackUtils";
			
	/**
	 * Short JSON keys and request codes; the value under R selects the request type, and the other
	 * keys name its fields.
	 */
	public static final String GENERAL_MATCHINID = "MID";
	public static final String GENERAL_LATITUDE = "LAT";//纬度
	public static final String GENERAL_LONGITUDE = "LON";//经度
	
	private static final String GENERAL_AID = "AID";
	private static final String GENERAL_NAME = "NAME";
	private static final String GENERAL_PHONE = "PHONE";
	private static final String GENERAL_MACHINID = "MACHINID";
	private static final String GENERAL_VN = "VN";
	private static final String GENERAL_DP = "DP";
	private static final String GENERAL_FID = "FID";
	private static final String GENERAL_VNC = "VNC";
	private static final String GENERAL_VNU = "VNU";
	private static final String GENERAL_CRT = "CRT";
	private static final String GENERAL_ON = "ON";
	private static final String GENERAL_DFID = "DFID";
	private static final String GENERAL_UPLOADER = "UPLOADER";
	private static final String GENERAL_LID = "LID";
	private static final String GENERAL_TYPE = "TYPE";
	private static final String GENERAL_DESC = "DESC";
	
	/**
	 * Message what codes for MainHandler; WHAT_RS_NR goes out with NR packs but has no case in
	 * handleMessage.
	 */
	private static final int WHAT_RS_MPUE = 1;
	private static final int WHAT_RS_NR = 2;
	
	public static final String GENERAL_R = "R";
	public static final String GENERAL_MPSN = "MPSN";
	public static final String GENERAL_MACW = "MACW";
	public static final String GENERAL_MACB = "MACB";
	public static final String GENERAL_PHONENUMBER = "PN";
	private static final String GENERAL_MPPC = "MPPC";
	public static final String GENERAL_MPAN = "MPAN";
	public static final String GENERAL_MPAC = "MPAC";
	public static final String GENERAL_NOTIFICATIONS = "notifications";
	private static final int WHAT_SEND_NR = 3;

	
	public static final String GENERAL_RS = "RS";
	public static final String GENERAL_MPEP = "MPEP";
	public static final String GENERAL_NID = "NID";
	public static final String GENERAL_NR = "NR";
	public static final String GENERAL_MPUE = "MPUE";
	public static final String GENERAL_MPSD = "MPSD";
	public static final String GENERAL_MPL = "MPL";
	public static final String GENERAL_RC = "RC";
	public static final String KEY_MPQA = "MPQA";
	private static String GENERAL_MPDP = "MPDP";
	private static String GENERAL_MPGI = "MPGI";
	public static final String GENERAL_MPR = "MPR";
	public static final String GENERAL_MPRO = "MPRO";
	public static final String GENERAL_MPFB = "MPFB";
	public static final String KEY_EXPECTDATE = "ED";
	public static final String KEY_MAINTAINTYPE = "MT";
	public static final String KEY_MAINTAINMSG = "MM";
	public static final String GENERAL_FEEDBACKMEMO = "FM";
	public static final String PREFERENCES_KEY_FAMILYID = "FID";//租户id
	public static final String GENERAL_MPOD = "MPOD";
	public static final String GENERAL_MPRP = "MPRP";
	
	
	/**
	 * Created with the plain Handler constructor, so it runs on the Looper of the thread that
	 * built it. It finishes work posted back to it: MPUE replies and queued NR acknowledgements.
	 */
	public class MainHandler extends Handler{
		
		private Context context = null;
		
		public MainHandler(Context context){
			this.context = context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// A reply is expected in the data Bundle under "result"; WHAT_SEND_NR messages carry
			// no result, only the int stored under NID.
			String result = msg.getData().getString("result");
			// Codes with no case are dropped, such as WHAT_RS_NR and the 0 used by sendMPUTPack.
			switch (what) {
			case WHAT_RS_MPUE:
				handlerResultForMPUE(context, result);
				break;
			case WHAT_SEND_NR:
				int nid = msg.getData().getInt(WebsocketPackHandler.GENERAL_NID);
				sendNRPack(nid);
				NLog.i(TAG, "send-------nid=" + nid);
				break;
				
			}
		}
		
	}
	
	static {
		NLog.setDebug(TAG, false);
	}
	/**
	 * One shared instance; the static wsManager is set only when the constructor runs, which
	 * happens once.
	 */
	private static WebsocketPackHandler instance = null;
	private static WSLongConnectManager wsManager = null;
	private MainHandler mainHandler = null;
	private Context mContext = null;
	private Activity mActivity=null;
	protected ZhihuichengApplication application = null;
	/**
	 * mainHandler is built with no Looper argument, so the first getSingle call must come from a
	 * thread that has a Looper, such as the main thread.
	 */
	private WebsocketPackHandler(Context context){
		this.application = ZhihuichengApplication.getSingle();
		wsManager = WSLongConnectManager.getSingle(context);
		mainHandler = new MainHandler(context);
	}
	
	/**
	 * Lazily creates the instance on the first call. Contexts passed on later calls are ignored,
	 * so the first caller's context backs wsManager and MainHandler.
	 */
	public static WebsocketPackHandler getSingle(Context context){
		if(instance == null){
			instance = new WebsocketPackHandler(context);
		}
		return instance;
	}
	
	/**
	 * Wraps the request in a Message whose what is WHAT and passes it, the Handler and the key to
	 * WSLongConnectManager. If wsManager is null, nothing is sent and no error is raised. Every
	 * caller passes as KEY_VALUE the same code it put under R.
	 */
	private void send(Handler uiHandler, int WHAT, String message, String KEY_VALUE){

		NLog.i("msg", "send="+KEY_VALUE+","+message);
		if(wsManager != null){
			Message msg = new Message();
			msg.what = WHAT;
			wsManager.sendMessage(uiHandler, msg, message, KEY_VALUE);
			NLog.i("msg", "sendMessage="+KEY_VALUE+","+message);
		}
	}
	
	public void sendMPROPack(Handler uiHandler, int WHAT, String phonenumber, String rc, String macW, String macB, String mid){
		JsonPackUtil pack = new JsonPackUtil();
		pack.addElement(GENERAL_R, GENERAL_MPRO);
		pack.addElement(GENERAL_PHONENUMBER, phonenumber);
		pack.addElement(GENERAL_RC, rc);
		pack.addElement(GENERAL_MACW, macW);
		pack.addElement(GENERAL_MACB, macB);
		pack.addElement(GENERAL_MATCHINID, mid);

		

		send(uiHandler, WHAT, pack.toString(), GENERAL_MPRO);
	}

	
	public void sendMPACPack(Handler uiHandler, int WHAT, String phonenumber){
		JsonPackUtil pack = new JsonPackUtil();
		pack.addElement(GENERAL_R, GENERAL_MPAC);
		pack.addElement(GENERAL_PHONENUMBER, phonenumber);
		send(uiHandler, WHAT, pack.toString(), GENERAL_MPAC);
		NLog.i("msg", pack.toString());
	}
	
	public void sendMPRPack(Handler uiHandler,int WHAT,String phoneNumber,String machinId,String macW,String macB){
		JsonPackUtil pack=new JsonPackUtil();
		pack.addElement(GENERAL_R, GENERAL_MPR);
		pack.addElement(GENERAL_PHONENUMBER, phoneNumber);
		pack.addElement(GENERAL_MATCHINID, machinId);
		pack.addElement(GENERAL_MACW,macW);
		pack.addElement(GENERAL_MACB,macB);
		send(uiHandler,WHAT,pack.toString(),GENERAL_MPR);
		
	}
	
	public void sendMPFBPack(Handler uiHandler,int WHAT,String phoneNumber,String familyid,String rc,String content){
			JsonPackUtil pack=new JsonPackUtil();
			pack.addElement(GENERAL_R, GENERAL_MPFB);
			pack.addElement(GENERAL_PHONENUMBER, phoneNumber);
			pack.addElement(GENERAL_FID,familyid);
			pack.addElement(GENERAL_RC, rc);
			pack.addElement(GENERAL_FEEDBACKMEMO, content);
			send(uiHandler,WHAT,pack.toString(),GENERAL_MPFB);
			
		}
	
	public void sendMPLPack(Handler uiHandler, int WHAT, String phoneNumber, String macW, String macB, String mid){
		JsonPackUtil pack = new JsonPackUtil();
		pack.addElement(GENERAL_R, GENERAL_MPL);
		pack.addElement(GENERAL_PHONENUMBER, phoneNumber);
		pack.addElement(GENERAL_MACW, macW);
		pack.addElement(GENERAL_MACB, macB);
		pack.addElement(GENERAL_MATCHINID, mid);
		send(uiHandler, WHAT, pack.toString(), GENERAL_MPL);
	}
	public void  sendMPRPPack(Handler uiHandler,int WHAT,String phoneNumber,String familyid,String repairType,String expectdate,String repairmsg){
		JsonPackUtil pack=new JsonPackUtil();
		pack.addElement(GENERAL_R, GENERAL_MPRP);
		pack.addElement(GENERAL_PHONENUMBER, phoneNumber);
		pack.addElement(GENERAL_FID, familyid);
		pack.addElement(KEY_MAINTAINTYPE,repairType);
		pack.addElement(KEY_EXPECTDATE,expectdate);
		pack.addElement(KEY_MAINTAINMSG,repairmsg);
		send(uiHandler,WHAT,pack.toString(),GENERAL_MPRP);
	}

	/**
	 * Longitude and latitude go out as the caller's strings, unconverted.
	 */
	public void sendMPODPack(Handler uiHandler,int WHAT,String phoneNumber,String lonStr,String latStr,String familyid){
		JsonPackUtil pack=new JsonPackUtil();
		pack.addElement(GENERAL_R,GENERAL_MPOD);
		pack.addElement(GENERAL_PHONENUMBER,phoneNumber);
		pack.addElement(GENERAL_LONGITUDE,lonStr);
		pack.addElement(GENERAL_LATITUDE,latStr);
		pack.addElement(GENERAL_FID,familyid);
		send(uiHandler,WHAT,pack.toString(),GENERAL_MPOD);
		
	}
	
	/**
	 * MPQA carries no field besides R.
	 */
	public void sendMPQAPack(Handler uiHandler, int WHAT){
		JsonPackUtil pack = new JsonPackUtil();
		pack.addElement(GENERAL_R, KEY_MPQA);
		send(uiHandler, WHAT, pack.toString(), KEY_MPQA);
	}
	
	
	/**
	 * Loads every stored Event and sends one MPUE request per event, with LID set to the event's
	 * local id and WHAT_RS_MPUE on mainHandler. A reply posted to that handler reaches
	 * handlerResultForMPUE, which deletes the event whose LID comes back. An empty table sends
	 * nothing.
	 */
	public void sendMPUEPack(Context context){
		
		EventDao eventDao = new EventDao(context);
		List<Event> eventList = eventDao.queryForAll();
		NLog.i(TAG, "sendMPUEPack.eventList.size=" + eventList.size());
		JsonPackUtil pack = new JsonPackUtil();
		
		for(Event e : eventList){
			pack.addElement(GENERAL_R, GENERAL_MPUE);
			pack.addElement(GENERAL_DFID, e.getDeviceFid());
			pack.addElement(GENERAL_TYPE, e.getType());
			pack.addElement(GENERAL_CRT, e.getCreate_date());
			pack.addElement(GENERAL_ON, e.getOperatorNumber());
			pack.addElement(GENERAL_UPLOADER, e.getUploader());
			pack.addElement(GENERAL_LID, e.getId());
			pack.addElement(GENERAL_DESC, e.getDesc());
			send(mainHandler, WHAT_RS_MPUE, pack.toString(), GENERAL_MPUE);
		}
	}
	
	/**
	 * When RS equals Constants.RESULT_SUCCESS, deletes the stored Event by the reply's LID and
	 * acknowledges with an NR pack. That pack's NID is read from the reply's NR field. Any other
	 * code leaves the event stored.
	 */
	public void handlerMPUEPack(Context context, String result){
		
		EventDao eventDao = new EventDao(context);
		JsonParseUtil parse = JsonParseUtil.getSingle();
		int resultCode = parse.getJsonInt(result, GENERAL_RS);
		switch (resultCode) {
		case Constants.RESULT_SUCCESS:
			int lid = parse.getJsonInt(result, GENERAL_LID);
			int nid = parse.getJsonInt(result, GENERAL_NR);
			eventDao.deleteForId(lid);
			sendNRPack(nid);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Only builds and returns the MPEP text; nothing is sent and context is not read.
	 */
	public String getMPEPPack(Context context){
		
		JsonPackUtil pack = new JsonPackUtil();
		pack.addElement(GENERAL_R, GENERAL_MPEP);
		// TYPE is added as an int, not as a string.
		pack.addElement(GENERAL_TYPE, Configs.VERSION_TYPE);
		return pack.toString();
	}
	
	public void handlerMPEPPack(Context context, String result){
		JsonParseUtil parse = JsonParseUtil.getSingle();
		// VNC arrives as a string and is parsed with Integer.valueOf, so a non-numeric value
		// throws NumberFormatException before anything is saved.
		int versionCode = Integer.valueOf(parse.getJsonString(result, GENERAL_VNC));
		String versionName = parse.getJsonString(result, GENERAL_VN);
		String versionUrl = parse.getJsonString(result, GENERAL_VNU);
		String versionDesc = parse.getJsonString(result, GENERAL_DP);
		VersionInfo versionInfo = new VersionInfo(versionName, versionCode, versionUrl, versionDesc);
		PreferencesUtil preferencesUtil = PreferencesUtil.getInstance();
		preferencesUtil.setLastVersionInfo(context, versionInfo);
	}
	
	/**
	 * The context must be an Activity, since it is cast. Its Application replaces the application
	 * field before data is cleared, so later handlerMPSD calls use that same object.
	 */
	public void handlerMPSDPack(Context context){

		mActivity=(Activity)context;
		Application ap=mActivity.getApplication();
		application=(ZhihuichengApplication)ap;
		application.clearApplicationData();
		
	}
	
	public void sendMPPCPack(Handler uiHandler, int WHAT, String name, String fid, String phoneNumber, String macW, String macB, int aid){
		
		JsonPackUtil pack = new JsonPackUtil();
		pack.addElement(GENERAL_R, GENERAL_MPPC);
		pack.addElement(GENERAL_NAME, name);
		pack.addElement(GENERAL_FID, fid);
		pack.addElement(GENERAL_PHONE, phoneNumber);
		pack.addElement(GENERAL_MACW, macW);
		pack.addElement(GENERAL_MACB, macB);
		// AID is sent as its decimal string, and MACHINID repeats the macW value.
		pack.addElement(GENERAL_AID, String.valueOf(aid));
		pack.addElement(GENERAL_MACHINID, macW);
		send(uiHandler, WHAT, pack.toString(), GENERAL_MPPC);
	}
	
	/**
	 * Returns the same NR text that sendNRPack would send, without sending it.
	 */
	public String getNRPack(int NID){
		
		JsonPackUtil pack = new JsonPackUtil();
		pack.addElement(GENERAL_R, GENERAL_NR);
		pack.addElement(GENERAL_NID, NID);
		return pack.toString();
	}
	
	public void sendNRPack(int NID){
		
		JsonPackUtil pack = new JsonPackUtil();
		pack.addElement(GENERAL_R, GENERAL_NR);
		pack.addElement(GENERAL_NID, NID);
		// Uses WHAT_RS_NR, which MainHandler has no case for, so a reply delivered to mainHandler
		// with that code has no effect.
		send(mainHandler, WHAT_RS_NR, pack.toString(), GENERAL_NR);
	}
	
	
	public void sendMPDPPack(Handler handler, int WHAT, String phoneNumber,String fid){
		JsonPackUtil packUtil = new JsonPackUtil();
		packUtil.addElement(GENERAL_R, GENERAL_MPDP);
		packUtil.addElement(GENERAL_PHONENUMBER, phoneNumber);
		packUtil.addElement(GENERAL_FID, fid);
		send(handler, WHAT, packUtil.toString(), GENERAL_MPDP);
	}
	
	/**
	 * A null or empty nickname sends nothing; the what code 0 has no MainHandler case.
	 */
	public void sendMPUTPack(String nickname){
		
		if(!TextUtils.isEmpty(nickname)){
			JsonPackUtil pack = new JsonPackUtil();
			pack.addElement(GENERAL_R, Constants.GENERAL_MPUT);
			pack.addElement(Constants.GENERAL_TN, nickname);
			send(mainHandler, 0, pack.toString(), Constants.GENERAL_MPUT);
		}


	}
	
	public void sendMPGIPack(Handler handler, int WHAT,String phoneNumber,String fid,int type){
		JsonPackUtil packUtil = new JsonPackUtil();
		packUtil.addElement(GENERAL_R, GENERAL_MPGI);
		packUtil.addElement(GENERAL_PHONENUMBER, phoneNumber);
		packUtil.addElement(GENERAL_FID, fid);
		packUtil.addElement(GENERAL_TYPE, type);
		send(handler, WHAT, packUtil.toString(), GENERAL_MPGI);
	}
	
	
	/**
	 * Uses the same success check as handlerMPUEPack but only deletes the event; no NR
	 * acknowledgement is sent.
	 */
	private void handlerResultForMPUE(Context context,String result) {
		JsonParseUtil parse = JsonParseUtil.getSingle();
		int resultCode = parse.getJsonInt(result, WebsocketPackHandler.GENERAL_RS);
		if(Constants.RESULT_SUCCESS == resultCode){
			EventDao eventDao = new EventDao(context);
			int id = parse.getJsonInt(result, WebsocketPackHandler.GENERAL_LID);
			eventDao.deleteForId(id);
		}
			
	}
	
	public void handlerOffLineNotificationPack(Context context, String pack){
		JsonParseUtil parse = JsonParseUtil.getSingle();
		// Each entry of the notifications array is its own JSON string, dispatched by its R value;
		// entries with other R values are only acknowledged.
		List<String> strList = parse.getJsonStrArray(pack, GENERAL_NOTIFICATIONS);
		for(String str : strList){
			String nType = parse.getJsonString(str, GENERAL_R);
			if(GENERAL_MPAN.equals(nType)){
				handlerAreaNotificationPack(context, str);
			}else if(GENERAL_MPEP.equals(nType)){
				handlerMPEPPack(context, str);
			}else if(GENERAL_MPSD.equals(nType)){
				handlerMPSD(context, str);
				Log.i(TAG, "handlerMPSDPack-----------");
			}
			int nid = parse.getJsonInt(str, GENERAL_NID);
			Log.i(TAG, "nid="+nid);
			// Every entry, whatever its R, is acknowledged. Its NID is queued to mainHandler as
			// WHAT_SEND_NR, so sendNRPack runs on that handler's thread rather than here.
			Message msg = mainHandler.obtainMessage(WebsocketPackHandler.WHAT_SEND_NR);
			msg.getData().putInt(GENERAL_NID, nid);
			msg.sendToTarget();
			Log.i(TAG, "sendoffmsg------");
		}
		
	}
	/**
	 * Uses the application field set in the constructor or by handlerMPSDPack; pack is only logged
	 * and context is not read.
	 */
	public void handlerMPSD(Context context,String pack){

		Log.i("WebsocketPackUtils", "handlerMPSDPack-----------:"+pack);
		application.clearApplicationData();

	}
	
	/**
	 * Stores the raw notification JSON through NotificationDao, then queues its own NR
	 * acknowledgement. When reached from handlerOffLineNotificationPack, the loop there queues a
	 * second one for the same NID.
	 */
	public void handlerAreaNotificationPack(Context context, String pack){
		JsonParseUtil parse = JsonParseUtil.getSingle();
		NotificationDao nd = NotificationDao.getSingle(context);
		Notification n = new Notification(pack);
		nd.addEntity(n);
		int nid = parse.getJsonInt(pack, WebsocketPackHandler.GENERAL_NID);
		Message msg = mainHandler.obtainMessage(WebsocketPackHandler.WHAT_SEND_NR);
		msg.getData().putInt(GENERAL_NID, nid);
		msg.sendToTarget();
	}
}
