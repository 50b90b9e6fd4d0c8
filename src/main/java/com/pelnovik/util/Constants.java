/*
 * Central store of fixed strings and numbers shared across the app: server addresses, preference
 * keys, database table and column names, message field keys, request types and result codes, plus
 * three small helpers. The host and websocket port come from system properties when the class
 * loads, and every address string is built from them once, at that moment. findCall logs an
 * exception's stack frames. parseIntervalDate turns a past time in milliseconds into a today,
 * yesterday or month-day label, and parseDateStrToLong reads a date string back into milliseconds.
 */
package com.pelnovik.util;

import android.content.Context;

import com.pelnovik.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 参数常量定义 注意惯例的命名规则
 * 
 */
public class Constants {

    private static final String TAG = "Constants";

    static {
        // Calls NLog.setDebug for this class's tag once, at class load, ahead of any logging by
        // the helpers below.
        NLog.setDebug(TAG, true);
    }

    /** The property server's host; the system property pelnovik.host points it elsewhere. */
    public static String HOSTIP = System.getProperty("pelnovik.host", "203.0.113.20");

    /** The property server's websocket port; the system property pelnovik.port changes it. */
    public static final int WEBSOCKET_PORT = Integer.getInteger("pelnovik.port", 8080);
    /**
     * Being a compile-time constant, its value is copied into code that reads it, so changing it
     * needs that code rebuilt too.
     */
    public static final boolean isDebug = false;

    /**
     * Not final, so it can be changed at run time; 2 * 60 * 60 gives 7200 seconds.
     */
    public static int CACHE_TIMEOUT_TIME = 2 * 60 * 60;// 缓存过期时间，默认2小时; 单位:秒

    /**
     * Copies HOSTIP at class load, as do all the addresses below, so assigning HOSTIP later
     * changes none of them. The HTTP addresses and URI_WEBSOCKET write port 8080 directly; only
     * URI_WEBSOCKET_TALVELIO uses WEBSOCKET_PORT, so the pelnovik.port property reaches that
     * address alone.
     */
    public static final String XMPPHOST = Constants.HOSTIP;

    /** talvelio 上传图片到服务器地址 */
    public static final String URL_UPLOADIMAGE = "http://" + Constants.HOSTIP
            + ":" + 8080 + "/CRM" + "/uploadimage";

    /** 连接服务器的URI */
    public static final String URI_WEBSOCKET = "ws://" + Constants.HOSTIP + ":"
            + 8080 + "/websocket_talvelio/chat";

    /** 请求认证登录接口 */
    public static final String URL_CLIENTAUTH = "http://" + Constants.HOSTIP
            + ":" + 8080 + "/websocket_talvelio/clientAuth";

    /** 请求验证码接口 */
    public static final String URL_AUTHCODE = "http://" + Constants.HOSTIP
            + ":" + 8080 + "/websocket_talvelio/authCode";

    /** 请求注册用户接口 */
    public static final String URL_CLIENTREGISTER = "http://"
            + Constants.HOSTIP + ":" + 8080
            + "/websocket_talvelio/clientRegister";

    /** 请求获取用户门禁信息接口 */
    public static final String URL_REQOWNERSINFO = "http://"
            + Constants.HOSTIP + ":" + 8080
            + "/websocket_talvelio/reqOwnersInfo";

    /** 远程开门 */
    public static final String URL_OPENDOOR = "http://" + Constants.HOSTIP
            + ":" + 8080 + "/websocket_talvelio/openDoor";

    /** 意见反馈 */
    public static final String URL_FEEDBACK = "http://" + Constants.HOSTIP
            + ":" + 8080 + "/websocket_talvelio/feedback";

    /** 连接服务器的URI */
    public static final String URI_WEBSOCKET_TALVELIO = "ws://"
            + Constants.HOSTIP + ":" + WEBSOCKET_PORT
            + "/websocket_talvelio/chat";

    /** 通知广播 消息内容Key */
    public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";

    /**
     * Writes one warning per stack frame of the given exception, most recent call first, as
     * class.method and line number; the exception is neither thrown nor changed. A frame without
     * line information shows a negative number.
     */
    public static void findCall(Exception mException) {
        final StackTraceElement[] elements = mException.getStackTrace();
        for (final StackTraceElement item : elements) {
            NLog.w(TAG, " INFO: Position: " + item.getClassName() + "."
                    + item.getMethodName() + " ---" + item.getLineNumber()
                    + " line");
        }
    }

    /* 时间单位换算进制 */
    private static final long BASE_SECOND = 1000;
    /**
     * Sixty seconds per minute; BASE_SECOND above is milliseconds per second.
     */
    private static final long BASE_MINUTE = 60;
    /**
     * Sixty minutes per hour.
     */
    private static final long BASE_HOURS = 60;

    /**
     * 解析时间间隔
     * @param context
     * @param interval 起始时间(毫秒)
     */
    public static String parseIntervalDate(Context context, long interval) {
        String between = "";
        // Elapsed milliseconds since the given time; a future time gives a negative span, which
        // falls into the first branch below.
        final long oBetwwn = System.currentTimeMillis() - interval;
        // Each step divides and truncates, so partial minutes and hours are dropped: 90 minutes
        // ago gives 5,400,000 ms, then 5400 s, then 90 min, and hours 1.
        final int second = (int) (oBetwwn / BASE_SECOND);
        final int minute = (int) (second / BASE_MINUTE);
        final int hours = (int) (minute / BASE_HOURS);
        // A span of exactly 24 whole hours still counts as today; the resource string gets the
        // hour count as its format argument.
        if (hours <= 24) {
            between = context.getString(R.string.show_today, hours);
        } else if (hours < 48) {
            between = context.getString(R.string.show_yesterday, hours);
        } else {
            // From 48 hours on, the given start time itself is shown as month and day in the
            // device's default time zone.
            final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            between = sdf.format(new Date(interval));
        }
        return between;
    }

    public static long parseDateStrToLong(String dateString)
            throws ParseException {
        // The pattern is year年month月day with no trailing 日. Parsing starts at the beginning of the
        // text, and a string that does not match throws ParseException to the caller. The result
        // is midnight of that day in the default time zone, in milliseconds since the epoch.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd");
        final Date date = formatter.parse(dateString);
        return date.getTime();
    }

    /**
     * 加密标识 true加密 false不加密
     */
    public static final boolean LAN_ENCYPT = false;

    /* Preferences key value */
    public static final String PREFERENCES_KEY_LAST_VERSION_CODE = "last_version_code";
    public static final String PREFERENCES_KEY_LAST_VERSION_NAME = "last_version_name";
    public static final String PREFERENCES_KEY_LAST_VERSION_URL = "last_version_url";
    public static final String PREFERENCES_KEY_LAST_VERSION_DESC = "last_version_desc";

    public static final String PREFERENCES_KEY_ISLOGIN = "isLogin";
    public static final String PREFERENCES_KEY_ISREGISTER = "isRegister";
    /**
     * The stored key text is 'login_number', which differs from PREFERENCES_PHONENUMBER
     * ('phone_number') further down.
     */
    public static final String PREFERENCES_KEY_PHONENUMBER = "login_number";
    public static final String PREFERENCES_KEY_USERNAME = "user_name";
    public static final String PREFERENCES_KEY_PASSWORD = "login_password";
    public static final String PREFERENCES_KEY_OWNERS_RC = "OWNERS_RC";
    public static final String PREFERENCES_KEY_WIFIPASSWD = "WIFI_PASSWD";
    public static final String PREFERENCES_KEY_WIFISSID = "WIFI_SSID";
    
    /**
     * Unlike the keys around them, these two hold literal Wi-Fi values, not preference key names.
     */
    public static final String PREFERENCES_KEY_DEFAULT_WIFIPASSWD = "A12345678";
    public static final String PREFERENCES_KEY_DEFAULT_WIFISSID = "zhihuicheng";

    /* Preferences key value end */

    /* Database begin */
    public static final String DB_NAME = "talvelio_db";
    /**
     * Schema version number for the talvelio_db database.
     */
    public static final int DB_VERSION = 2;
    /* Database end */

    /* Database Tabel Name & column */

    /**
     * notification_t 表列名
     */
    public static final String KEY_NOTIFICATION_ID = "_id";
    public static final String KEY_NOTIFICATION_TBNAME = "notification_t";
    public static final String KEY_NOTIFICATION_ISNEW = "is_new";
    public static final String KEY_NOTIFICATION_TITLE = "title";
    public static final String KEY_NOTIFICATION_CONTENT = "content";
    public static final String KEY_NOTIFICATION_TYPE = "type";
    public static final String KEY_NOTIFICATION_PTIME = "p_time";
    public static final String KEY_NOTIFICATION_EFFECTIVEDATE = "effective_date";

    /**
     * An SQL ORDER BY fragment, '_id desc', which lists rows by descending _id.
     */
    public static final String KEY_NOTIFICATION_DEFAULT_SORT_ORDER = KEY_NOTIFICATION_ID
            + " desc";

    /**
     * 卡片信息列名
     */
    public static final String KEY_CARD_NUMBER = "card_number";
    public static final String KEY_CARD_PHONE = "card_phone";
    /**
     * The card, device, user and owner column sets all name their id column '_id', the same as the
     * notification table.
     */
    public static final String KEY_CARD_ID = "_id";

    /**
     * 设备信息列名
     */
    public static final String KEY_DEVICE_TYPE = "type";
    public static final String KEY_DEVICE_CODE = "code";
    public static final String KEY_DEVICE_ID = "_id";
    public static final String KEY_DEVICE_MAC = "mac";
    public static final String KEY_DEVICE_CNAME = "cname";
    public static final String KEY_DEVICE_MCODE = "mcode";
    public static final String KEY_DEVICE_PNAME = "pname";
    public static final String KEY_DEVICE_BLUENAME = "bname";
    public static final String KEY_DEVICE_BPWD = "bpwd";
    public static final String KEY_DEVICE_WSSID = "wssid";
    public static final String KEY_DEVICE_WPWD = "wpwd";
    public static final String KEY_DEVICE_FID = "fid";

    /**
     * 用户信息列名
     */
    public static final String KEY_USER_FID = "ufid";
    public static final String KEY_USER_NAME = "uname";
    public static final String KEY_USER_PHONE = "uphone";
    public static final String KEY_USER_DOOR_NAME = "udoorname";
    public static final String KEY_USER_ANAME = "aname";
    public static final String KEY_USER_ID = "_id";

    /* 缓存Key */
    public static final String KEY_CACHE_HOME_AD = "CACHE_HOME_AD";

    public static final String KEY_VOICENAME = "voicename";
    public static final String KEY_CONTENT = "content";

    public static final String DEVICE_FACTORY = "factory";
    public static final String DEVICE_SYNCHRONOUS = "synchronous";
    public static final String DEVICE_RESTART = "restart";

    /*
     * LAN头信息请求key
     */
    public static final String KEY_LAN_LT = "LT";
    /**
     * Holds the one-letter value 'A' rather than a key name, despite the KEY_ prefix.
     */
    public static final String KEY_LAN_TYPE_ANDROID = "A";
    public static final String KEY_LAN_RLT = "RLT";
    public static final String KEY_LAN_LD = "LD";
    public static final String KEY_LAN_LOD = "LOD";
    public static final String KEY_LAN_LPN = "LPN";

    public static final String KEY_LAN_LU = "LU";

    public static final String KEY_LAN_LFID = "LFID";
    public static final String KEY_LAN_LPOT = "LPOT";
    public static final String KEY_LAN_LMFID = "LMFID";

    public static final String KEY_LAN_VA = "VA";

    public static final String KEY_KEY = "KEY";
    /**
     * Differs from KEY_KEY only in case, so the two name different entries in any case-sensitive
     * lookup.
     */
    public static final String KEY_OWNERS_KEY = "key";

    public static final String KEY_CLIENTID = "clientid";

    /* 用户信息(存储) */
    public static final String KEY_OWNERS_DNAME = "dname";
    public static final String KEY_OWNERS_FAMILYID = "family_id";
    public static final String KEY_OWNERS_BLUETOOCHNAME = "bluetooch_name";
    public static final String KEY_OWNERS_BLUETOOCHMAC = "bluetooch_mac";
    public static final String KEY_OWNERS_BLUETOOCHPWD = "bluetooch_pwd";
    public static final String KEY_OWNERS_NAME = "name";
    public static final String KEY_OWNERS_WIFIPWD = "wifi_pwd";
    public static final String KEY_OWNERS_WIFISSID = "wifi_ssid";
    public static final String KEY_OWNERS_PNNUMBER = "pnnumber";
    public static final String KEY_OWNERS_AREANAME = "area_name";
    public static final String KEY_OWNERS_RC = "rc";
    public static final String KEY_OWNERS_ISDEFAULT = "is_default";
    public static final String KEY_OWNERS_ID = "_id";

    public static final String GENERAL_HB = "HB";
    /**
     * Same text as KEY_KEY, so the two constants are interchangeable.
     */
    public static final String GENERAL_KEY = "KEY";
    public static final String GENERAL_RS = "RS";
    public static final String GENERAL_AUTHCODE = "AC";
    public static final String GENERAL_MPUE = "MPUE";
    public static final String GENERAL_MPUT = "MPUT";
    public static final String GENERAL_OWNERSINFO = "OIS";
    public static final String GENERAL_RC = "RC";
    public static final String GENERAL_NAME = "NAME";
    public static final String GENERAL_UE = "UE";
    public static final String GENERAL_PN = "PN";
    public static final String GENERAL_TN = "TN";
    public static final String GENERAL_KEY_URL = "URL";
    public static final String GENERAL_CACHE_DATA = "CACHE_DATA";
    public static final String GENERAL_ACT = "ACT";

    /**
     * These are lower-case, unlike most GENERAL_ values above, so they match only their exact
     * lower-case spellings.
     */
    public static final String GENERAL_TITLE = "title";
    public static final String GENERAL_CONTENT = "content";
    public static final String GENERAL_RESULT = "result";
    public static final String GENERAL_AREA_NAME = "AREA_NAME";

    public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";

    /* 事件信息 */
    public static final String KEY_EVENT_ID = "_id";
    public static final String KEY_EVENT_OPERATORNUMBER = "operator_number";
    public static final String KEY_EVENT_TYPE = "type";
    public static final String KEY_EVENT_DESC = "desc";
    public static final String KEY_EVENT_UPLOADER = "uploader";
    public static final String KEY_EVENT_DEVICEFID = "device_fid";
    public static final String KEY_EVENT_CREATEDATE = "create_date";

    /** 请求类型 */
    public static final String ACT_TYPE_GET = "GET";
    public static final String ACT_TYPE_SET = "SET";
    public static final String ACT_TYPE_MOD = "MOD";
    public static final String ACT_TYPE_DEL = "DEL";

    /* 注册的结果返回码定义start */
    public static final int RESULT_SUCCESS = 1;
    /**
     * RESULT_FAIL shares 0 with RESULT_FAIL_ACCOUNT_INVALID, and -1 below is shared with
     * RESULT_FAIL_HAVEUNAME. A code alone therefore does not say which failure is meant without
     * knowing the request.
     */
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_FAIL_PASSWORD_ERROR = -1;
    public static final int RESULT_AUTH = 2;

    /* 登陆失败错误定义 */
    public static final int RESULT_FAIL_ACCOUNT_INVALID = 0;

    /* 注册失败：失败条目定义 */
    public static final int RESULT_FAIL_HAVEUNAME = -1;

    /**
     * Name of the preferences file itself, not a key.
     */
    public static final String PREFERENCES_NAME = "preferences_zhihuicheng";
    public static final String PREFERENCES_PHONENUMBER = "phone_number";

    public static final String PREFERENCES_KEY_FIRSTPREF = "first_pref";

    public static final String PREFERENCES_KEY_SELECTNUMBER = "select_number";

}
