/*
 * Forwards environment calls to com.google.UserAppEnv. The static methods return the delegate's
 * results directly. Each instance helper picks a target by app name: in the SDK app type it calls
 * this class's own native method, and otherwise it calls the same-named method on the delegate's
 * env object.
 */
package com.common.common;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

@Keep
public class UserAppEnv {
    public static final String TAG = "COM-UserAppEnv";
    public static Context appContext;
    static UserAppEnv appJni;
    public static void initStaticLibrary(Context context) {
        com.google.UserAppEnv.initStaticLibrary(context);
    }

    public static AssetManager getAssetManager() {
        return com.google.UserAppEnv.getAssetManager();
    }

    public static Context getAppMain() {
        return com.google.UserAppEnv.getAppMain();
    }



    /**
     * Being static synchronized, this locks on the UserAppEnv class object around the delegate
     * call.
     */
    public static synchronized com.google.UserAppEnv getAppEnv() {
        return com.google.UserAppEnv.getAppEnv();
    }

    /**
     * Both branches pass function and arg through unchanged.
     */
    public Object jniCallHelper(String function, Object arg) {
        if (AppType.SDK.name.equals(UserAppHelper.getAppName())) {
            return this.jniCall(function, arg);
        }
        return com.google.UserAppEnv.getAppEnv().jniCall(function, arg);
    }


    public native Object jniCall(String function, Object arg);


    /**
     * The boolean result of either branch is returned boxed as an Object.
     */
    public  Object sendDataByClientHelper(String type, String domain, String data, int timeOutSecond) {
        if (AppType.SDK.name.equals(UserAppHelper.getAppName())) {
            return sendDataByClient(type,domain,data,timeOutSecond);
        }
        return com.google.UserAppEnv.getAppEnv().sendDataByClient(type,domain,data,timeOutSecond);
    }

    public native boolean sendDataByClient(String type,String domain, String data, int timeOutSecond);

    /**
     * Same dispatch as sendDataByClientHelper, but the String reply is returned as an Object.
     */
    public Object sendAndRecvByClientHelper(String type, String domain, String data, int timeOutSecond) {
        if (AppType.SDK.name.equals(UserAppHelper.getAppName())) {
            return sendAndRecvByClient(type,domain,data,timeOutSecond);
        }
        return com.google.UserAppEnv.getAppEnv().sendAndRecvByClient(type,domain,data,timeOutSecond);
    }
    public native String sendAndRecvByClient(String type,String domain, String data, int timeOutSecond);



}
