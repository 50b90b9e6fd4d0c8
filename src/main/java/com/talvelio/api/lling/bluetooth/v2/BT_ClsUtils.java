/*
 * Wraps four hidden BluetoothDevice operations (creating a bond, removing a bond, setting a PIN,
 * cancelling pairing input) by looking each one up by name through reflection on a caller-supplied
 * class and invoking it on the given device. Each method returns the boolean the invoked method
 * returns and logs success. Any exception is logged and turned into false. The methods are
 * independent and share only the log tag.
 */
package com.talvelio.api.lling.bluetooth.v2;

import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.utils.ZLog;

import java.lang.reflect.Method;

public class BT_ClsUtils {

    /**
     * The canonical class name serves as the log tag, and the static block enables debug output
     * for it.
     */
    private static final String TAG = BT_ClsUtils.class.getCanonicalName();

    static {
        ZLog.setDebug(TAG, true);
    }

    //与反射相关
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) {
        boolean ret = false;
        try {
            // getMethod finds only public methods, inherited ones included, so btClass can be
            // BluetoothDevice.class or a subclass; a missing method raises NoSuchMethodException,
            // which the final catch turns into false.
            Method createBondMethod = btClass.getMethod("createBond");
            Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
            // If the invoked method yields null, unboxing throws NullPointerException, which the
            // generic catch logs, so the result stays false.
            ret = returnValue.booleanValue();
            if (ret)
                ZLog.d(TAG, "创建配对过程成功.");
        } catch (SecurityException e) {
            ZLog.d(TAG, "创建配对过程失败. : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            ZLog.d(TAG, "创建配对过程失败. : " + e.getMessage());
        } catch (Exception e) {
            ZLog.d(TAG, "创建配对过程失败. : " + e.getMessage());
        }
        return ret;
    }

    public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) {
        boolean ret = false;
        try {
            Method removeBondMethod = btClass.getMethod("removeBond");
            Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
            ret = returnValue.booleanValue();
            if (ret)
                ZLog.d(TAG, "取消配对 成功.");
        } catch (SecurityException e) {
            ZLog.d(TAG, "取消配对 失败. : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            ZLog.d(TAG, "取消配对 失败. : " + e.getMessage());
        } catch (Exception e) {
            ZLog.d(TAG, "取消配对 失败. : " + e.getMessage());
        }
        return ret;
    }

    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice,
                                 String pin) {
        boolean ret = false;
        try {
            Class[] parameterTypes = new Class[]{byte[].class};
            // Unlike the other three lookups, getDeclaredMethod searches only btClass itself and
            // ignores inherited methods, so btClass must be the exact class that declares
            // setPin(byte[]).
            Method method = btClass.getDeclaredMethod("setPin", parameterTypes);
            // getBytes uses the platform default charset; a null pin throws NullPointerException
            // here, which is caught and yields false.
            Object[] args = new Object[]{pin.getBytes()};
            Boolean returnValue = (Boolean) method.invoke(btDevice, args);
            ret = returnValue.booleanValue();
            if (ret)
                ZLog.d(TAG, "设置Pin 成功.");
        } catch (SecurityException e) {
            ZLog.d(TAG, "设置Pin 失败:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            ZLog.d(TAG, "设置Pin 失败 : " + e.getMessage());
        } catch (Exception e) {
            ZLog.d(TAG, "设置Pin 失败 : " + e.getMessage());
        }
        return ret;
    }

    public static boolean cancelPairingUserInput(Class<?> btClass,
                                                 BluetoothDevice device) {
        boolean ret = false;
        try {
            Method createBondMethod = btClass
                    .getMethod("cancelPairingUserInput");
            Boolean returnValue = (Boolean) createBondMethod.invoke(device);
            ret = returnValue.booleanValue();
            if (ret)
                ZLog.d(TAG, "取消配对输入界面 成功.");
        } catch (SecurityException e) {
            ZLog.d(TAG, "取消配对输入界面 失败. : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            ZLog.d(TAG, "取消配对输入界面 失败. : " + e.getMessage());
        } catch (Exception e) {
            ZLog.d(TAG, "取消配对输入界面 失败.: " + e.getMessage());
        }
        return ret;
    }

}
