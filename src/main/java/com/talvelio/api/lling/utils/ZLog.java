/*
 * Wrapper around android.util.Log that writes only when enabled. UI_DEBUG is the global switch:
 * while false, every method except e returns 0 or null without logging, and e logs too only when
 * it is true. While it is true, a per-tag map decides, and e ignores it. EncyptUtil and
 * JsonPackUtil register their tags as enabled in static blocks.
 */
package com.talvelio.api.lling.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 *  log工具类
 */
public final class ZLog {
    /**
     * Defaults to false, so all output is suppressed until some code sets it true.
     */
    public static boolean UI_DEBUG = false;
    /**
     * Tag to enabled flag; setDebug writes it, and isDebug also adds unknown tags while UI_DEBUG
     * is on.
     */
    private static Map<String, Boolean> map = new HashMap<String, Boolean>();

    // with global debug on, an unknown tag is registered as enabled
    private static boolean isDebug(String tag) {
        boolean isDebug = false;
        if (UI_DEBUG) {
            if (map.containsKey(tag)) {
                isDebug = map.get(tag);
            } else {
                map.put(tag, true);
                isDebug = true;
            }
        } 
        return isDebug;
    }

    /**
     * Stores the latest flag per tag; it takes effect only while UI_DEBUG is true.
     */
    public static void setDebug(String tag, boolean isDebug) {
        if (map.containsKey(tag)) {
            if(map.get(tag) != isDebug){
                map.remove(tag);
                map.put(tag, isDebug);
            }
        } else {
            map.put(tag, isDebug);
        }
    }
    // clear the cache
    public static void clearCache() {
        // Drops every per-tag flag, including any set false, so those tags log again on their next
        // call while UI_DEBUG is on.
        map.clear();
    }
    
    public static int v(String tag, String msg)
    {
        // Each wrapper returns Log's own result when it writes and 0 when suppressed.
        int result = 0;
        if (isDebug(tag))
            result = android.util.Log.v(tag, msg);
        return result;
    }

    public static int v(String tag, String msg, Throwable tr)
    {
        int result = 0;
        if (isDebug(tag))
            result = android.util.Log.v(tag, msg, tr);
        return result;
    }

    public static int d(String tag, String msg)
    {
        int result = 0;
        if (isDebug(tag))
            result = android.util.Log.d(tag, msg);
        return result;
    }

    public static int d(String tag, String msg, Throwable tr)
    {
        int result = 0;
        if (isDebug(tag))
            result = android.util.Log.d(tag, msg, tr);
        return result;
    }

    public static int i(String tag, String msg)
    {
        int result = 0;
        if (isDebug(tag))
            result = android.util.Log.i(tag, msg);
        return result;
    }

    public static int i(String tag, String msg, Throwable tr)
    {
        int result = 0;
        if (isDebug(tag))
            result =  android.util.Log.i(tag, msg, tr);
        return result;
    }

    public static int w(String tag, String msg)
    {
        int result = 0;
        if (isDebug(tag))
            result =  android.util.Log.w(tag, msg);
        return result;
    }

    public static int w(String tag, String msg, Throwable tr)
    {
        int result = 0;
        if (isDebug(tag))
            result =  android.util.Log.w(tag, msg, tr);
        return result;
    }

    /**
     * Returns false whenever the tag is gated off, without asking Log.
     */
    public static boolean isLoggable(String tag, int level)
    {
        boolean result = false;
        if (isDebug(tag))
            result = android.util.Log.isLoggable(tag, level);
        return result;
    }

    public static int w(String tag, Throwable tr)
    {
        int result = 0;
        if (isDebug(tag))
            result =  android.util.Log.w(tag, tr);
        return result;
    }

    public static int e(String tag, String msg)
    {
        int result = 0;
        // isDebug is true only when UI_DEBUG is, so errors log whenever UI_DEBUG is on, even for
        // tags set false: with UI_DEBUG on and setDebug("X", false), i("X", ...) writes nothing
        // but e("X", ...) still writes.
        if (isDebug(tag) || UI_DEBUG){
            // Any exception or error thrown by Log.e is printed to stderr instead of reaching the
            // caller.
            try {
                result =  android.util.Log.e(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int e(String tag, String msg, Throwable tr)
    {
        int result = 0;
        if (isDebug(tag) || UI_DEBUG){
            try {
                result =  android.util.Log.e(tag, msg, tr);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getStackTraceString(Throwable tr)
    {
        String result = null;
        // Gated only on UI_DEBUG, not on a tag; null when it is off.
        if (UI_DEBUG)
            result =  android.util.Log.getStackTraceString(tr);
        return result;
    }

    public static int println(int priority, String tag, String msg)
    {
        int result = 0;
        if (isDebug(tag))
            result = android.util.Log.println(priority, tag, msg);
        return result;
    }
}
