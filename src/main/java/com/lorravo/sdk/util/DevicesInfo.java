/*
 * Collects device and app facts for request parameters: network state, Android ID, IMEI, the first
 * IPv4 address, Wi-Fi MAC, OS release, model and the app's version code. One shared instance holds
 * the context that getInstance sets, so getInstance must run before any getter that reads
 * mContext. Lookups that can fail or lack permission fall back to an empty string or 0 instead of
 * throwing. isNetworkConnected is the one method that uses the context passed to it.
 */
package com.lorravo.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息，请求参数里用到
 */
public class DevicesInfo {

    private static DevicesInfo instance;

    /**
     * Only assigned from context.getApplicationContext() in getInstance, so it holds the
     * application context and not an activity.
     */
    private Context mContext;

    /**
     * 每次调用都换成传入的 context
     */
    public static synchronized DevicesInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DevicesInfo();
        }
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /**
     * True only when an active network exists and reports connected, so having no active network
     * gives false.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 没有 READ_PHONE_STATE 权限时返回 ""
     */
    public String getImei() {
        // The permission is checked before the telephony call is made. A SecurityException from
        // getDeviceId, or a null id, also ends as an empty string.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 第一个非回环的 IPv4 地址，没有时返回 ""
     */
    public String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, and
            // loopback and IPv6 addresses are skipped. Any exception, including one from a null
            // interface list, falls through to the empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getLocalMacAddress() {
        try {
            // Any failure reading the Wi-Fi connection info, like a null MAC, gives an empty
            // string.
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDevicesName() {
        return Build.MODEL;
    }

    /**
     * Reads the versionCode of this app's own package and returns 0 if the package cannot be
     * found.
     */
    public int getGameVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
