/*
 * Answers the SDK's device and app queries: config ids from AppConfig.json through AppInfoUtil,
 * device ids and model from Android services and Build, and app name and version from the package
 * manager. Each value is read afresh on every call, and the Application comes from the owning
 * SdkManager. The phone-id and version lookups return an empty string or 0 rather than throw.
 */
package com.ly.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ly.core.utils.AppInfoUtil;
import com.ly.core.utils.Logger;

public class SdkSystem {
    private final SdkManager sdkManager;

    public SdkSystem(SdkManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    public String getAppid() {
        // optString yields an empty string when the key is absent, so the three id getters never
        // return null.
        return AppInfoUtil.getAppConfig().optString("appid");
    }

    public String getProjectId() {
        return AppInfoUtil.getAppConfig().optString("projectId");
    }

    public String getChannelId() {
        return AppInfoUtil.getAppConfig().optString("channelId");
    }

    public boolean getPropertyBoolean(String key, boolean def) {
        // Returns def when the key is absent, so a missing key like APP_NoSuchKey gives back
        // whatever def was passed.
        return AppInfoUtil.getAppConfig().optBoolean(key, def);
    }

    public String getDeviceId() {
        return Settings.Secure.getString(sdkManager.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getWifiMac() {
        WifiManager wifiManager = (WifiManager) sdkManager.getApplication().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public String getImei() {
        // Without the phone-state permission the telephony call throws SecurityException, caught
        // here so callers get "" instead.
        try {
            return telephonyManager().getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Same permission rule and fallback as getImei.
     */
    public String getImsi() {
        try {
            return telephonyManager().getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    private TelephonyManager telephonyManager() {
        return (TelephonyManager) sdkManager.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPackageName() {
        return AppInfoUtil.getPackageName();
    }

    public String getAppName() {
        Application application = sdkManager.getApplication();
        return application.getPackageManager().getApplicationLabel(application.getApplicationInfo()).toString();
    }

    public String getVersionName() {
        PackageInfo packageInfo = packageInfo();
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public int getVersionCode() {
        PackageInfo packageInfo = packageInfo();
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    private PackageInfo packageInfo() {
        try {
            // Flags 0 asks for no extra package data; only versionName and versionCode are read.
            return sdkManager.getApplication().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Logged only if Logger is enabled; callers then fall back to "" or 0.
            Logger.i(e);
            return null;
        }
    }
}
