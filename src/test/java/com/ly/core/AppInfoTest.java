/*
 * Tests SdkManager.showAppInfo's dialog text against seeded device values, and SdkSystem's config
 * booleans and its fallback when phone permission is missing.
 */
package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ly.example.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

public class AppInfoTest extends SdkTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void showAppInfoListsConfigAndDeviceValues() {
        // Seeds fake ANDROID_ID, Wi-Fi MAC, IMEI and IMSI so every line of the dialog has a known
        // value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(telephony()).setDeviceId("860000000000001");
        shadowOf(telephony()).setSubscriberId("460000000000002");

        SdkManager.getInstance().showAppInfo(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Idling lets any posted dialog work finish before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("AppInfo", shadowOf(dialog).getTitle().toString());
        // One "Label : value" line per field, each ended by CRLF, in this fixed order; the ids,
        // package, app name and versions come from the example app's config and build.
        assertEquals("AppId : 100001\r\nProjectId : 200001\r\nChannelId : example\r\nDeviceId : a1b2c3\r\n"
                + "WifiMac : 02:11:22:33:44:55\r\nImei : 860000000000001\r\nImsi : 460000000000002\r\n"
                + "Model : " + Build.MODEL + "\r\nOSVersion : " + Build.VERSION.RELEASE + "\r\n"
                + "PackageName : com.ly.example\r\nAppName : Example Game\r\nVersionName : 1.2\r\nVersionCode : 3\r\n",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void systemReadsConfigBooleansAndSurvivesMissingPhonePermission() {
        SdkSystem system = SdkManager.getInstance().getSystem();
        // The example config sets this flag to true, so the default false is ignored.
        assertTrue(system.getPropertyBoolean("APP_SdkMustUserAgreement", false));
        // A missing key returns whichever default is passed.
        assertTrue(system.getPropertyBoolean("APP_NoSuchKey", true));
        assertFalse(system.getPropertyBoolean("APP_NoSuchKey", false));

        // Without the permission the shadow telephony service throws SecurityException, which
        // SdkSystem turns into empty strings.
        shadowOf(telephony()).setReadPhoneStatePermission(false);
        assertEquals("", system.getImei());
        assertEquals("", system.getImsi());
    }
}
