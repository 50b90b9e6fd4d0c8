/*
 * Reads the phone's Wi-Fi MAC address and Bluetooth address from the platform services, returning
 * null where a service, its connection info or the adapter is missing.
 */
package com.pelnovik.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * 取得手机的WIFI的MAC地址
     */
    public static String getWifiMAC(Context context) {
        final WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // A null manager short-circuits to null.
        final WifiInfo info = wifiMgr == null ? null : wifiMgr
                .getConnectionInfo();
        return info != null ? info.getMacAddress() : null;
    }

    static {
        NLog.setDebug(TAG, true);
    }

    /**
     * 获取蓝牙地址
     */
    public static String getBluetooth(Activity activity) {
        String bluetooth = null;

        // 得到蓝牙默认适配器
        final BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
        if (bAdapt != null) {
            if (!bAdapt.isEnabled()) {
                // enable() only starts switching the adapter on and returns at once; the address
                // is read straight after, without waiting.
                bAdapt.enable();
            }
            bluetooth = bAdapt.getAddress();
        } else {
            NLog.i(TAG, "No Bluetooth Device!");
        }
        return bluetooth;
    }
}
