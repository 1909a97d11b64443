/*
 * Bootstraps the SDK and tracks the host app's activity state. init() wires everything in a fixed
 * order: it captures class loaders and initialises the app-info and thread utilities, then
 * optionally verifies the APK signing certificate. After that it publishes JNI class names, loads
 * the native library, and registers lifecycle callbacks that feed foreground, background and scene
 * events to the native side. The tracked current and main activities back a family of fallback
 * getters. These getters are used by the UI helpers for the app-info dialog, agreement screens,
 * and downloading and installing an APK through DownloadManager.
 */
package com.ly.core;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;

import au.takingdata.facade.VCoreSDKApi;

import com.ly.core.bridge.AdsApi;
import com.ly.core.jni.JAccount;
import com.ly.core.jni.JAd;
import com.ly.core.jni.JAnalytics;
import com.ly.core.jni.JCrash;
import com.ly.core.jni.JExt;
import com.ly.core.jni.JMiniApp;
import com.ly.core.jni.JPay;
import com.ly.core.jni.JPush;
import com.ly.core.jni.JSdk;
import com.ly.core.jni.JShare;
import com.ly.core.jni.JSystem;
import com.ly.core.sys.SystemHooker;
import com.ly.core.ui.AppInfoDialog;
import com.ly.core.ui.UserAgreementActivity;
import com.ly.core.utils.AppInfoUtil;
import com.ly.core.utils.DownloadManagerUtil;
import com.ly.core.utils.HttpUtil;
import com.ly.core.utils.Logger;
import com.ly.core.utils.Md5Util;
import com.ly.core.utils.ResUtil;
import com.ly.core.utils.StringUtil;
import com.ly.core.utils.ThreadUtil;
import com.ly.core.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; most getters and helpers assume init(Context) has already run, because
 * the sdkSystem field is dereferenced directly rather than through getSystem().
 */
public class SdkManager {

    private final VCoreSDKApi vCoreSDKApi;
    /**
     * 单例
     */
    public static SdkManager getInstance() {
        if (instance == null)
            instance = new SdkManager();
        return instance;
    }
    /**
     * Starts true so that the first start of an activity in the main task fires the foreground
     * event; written by the lifecycle callbacks.
     */
    public boolean isBackground = true;
    /**
     * Read only inside init, so it has to be set before init is called to have any effect.
     */
    public boolean isCheckSignature=false;
    private SdkManager() {
        vCoreSDKApi=null;
    }

    /**
     * Returns true if any SHA1 fingerprint of the app's signing certificates matches, ignoring
     * case, an entry in the built-in list or in the asset lywx/AppConfig.json. Edge cases: if
     * package info cannot be read the method returns true, and if the package has no signatures it
     * returns false.
     */
    private static boolean checkSignature(Context context) {
        //获取签名信息
        PackageManager pm = context.getPackageManager();
        String pName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(pName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i(e);
        }
        if (packageInfo != null) {
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length != 0) {
                String[] signatureArr = new String[signatures.length];
                for (int i = 0; i < signatures.length; i++) {
                    Signature signature = signatures[i];
                    String signatureStr = null;
                    try {
                        // Each certificate is hashed with SHA1 and rendered as hex, so one signer
                        // gives one 40-character string to compare.
                        MessageDigest md = MessageDigest.getInstance("SHA1");
                        md.update(signature.toByteArray());
                        byte[] publicKey = md.digest();
                        signatureStr = Md5Util.byteArrayToHexString(publicKey);
                    } catch (NoSuchAlgorithmException e) {
                        Logger.i(e);
                    }
                    // If SHA1 is unavailable the slot stays null; equalsIgnoreCase(null) is false,
                    // so that certificate can never match.
                    if (null != signatureStr) {
                        //一般后四位就够了，为了严谨用了全部
                        signatureArr[i] = signatureStr;
                    }
                }
                List<String> whiteSignatureList = new ArrayList<String>() {{
                    add("56CA9045BD937BA81665B068ACCC057C6BE8F642");
                }};
                // A missing asset or malformed JSON is only logged, and the comparison then uses
                // the built-in entry alone.
                try {
                    AssetManager assets = context.getAssets();
                    String configJson = StringUtil.readAll(assets.open("lywx" + File.separator + "AppConfig.json"));
                    JSONObject appConfig = new JSONObject(configJson);
                    JSONArray signatureJArray = appConfig.getJSONArray("signatures");
                    if (signatureJArray != null && signatureJArray.length() > 0) {
                        for (int i = 0; i < signatureJArray.length(); i++) {
                            String signature = signatureJArray.getString(i);
                            if (signature != null) {
                                // Colons are stripped so a fingerprint written as AB:CD:EF in the
                                // config compares equal to the plain hex ABCDEF produced above.
                                whiteSignatureList.add(signature.replaceAll(":", ""));
                            }
                        }
                    }
                } catch (IOException e) {
                    Logger.i(e);
                } catch (JSONException e) {
                    Logger.i(e);
                }
                //得到的签名array和白名单签名比较，一致return true;
                for (String publicKey : signatureArr) {
                    for (String signature : whiteSignatureList) {
                        if (signature.equalsIgnoreCase(publicKey)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        }
        return true;
    }

    private static SdkManager instance;
    // 基础函数
    private SdkSystem sdkSystem = null;
    private SdkPluginManager sdkPluginManager = null;

    public SdkSystem getSystem() {
        if (sdkSystem == null)
            sdkSystem = new SdkSystem(this);
        return sdkSystem;
    }

    /**
     * The plugin manager gets init() exactly once, at creation; later calls return the already
     * initialised object.
     */
    public SdkPluginManager getPluginManager() {
        if (sdkPluginManager == null) {
            sdkPluginManager = new SdkPluginManager(this);
            sdkPluginManager.init();
        }
        return sdkPluginManager;
    }

    /**
     * Loader of the SDK's own classes; doAppUpdate uses it to find host classes by name.
     */
    private ClassLoader appClassLoader;
    private ClassLoader systemClassLoader;
    public Application getApplication() {
        return AppInfoUtil.getApplication();
    }

    public ClassLoader getAppClassLoader() {
        return appClassLoader;
    }

    public ClassLoader getSystemClassLoader() {
        return systemClassLoader;
    }

/**
 * Set before the validation below, so a call that throws still leaves the SDK marked initialised
 * and later calls return immediately.
 */
private boolean isInit = false;
    public void init(Context context) {
        if (isInit)
            return;
        isInit = true;
        appClassLoader = AppInfoUtil.class.getClassLoader();
        systemClassLoader = Application.class.getClassLoader();
        // ThreadUtil and AppInfoUtil must be initialised first: the application, package and
        // process lookups below, and the handler used later, all come from them.
        ThreadUtil.init();
        AppInfoUtil.init(context);
        Application application = AppInfoUtil.getApplication();
        if (application == null) {
            throw new IllegalArgumentException("init application is null");
        }
        String packageName = AppInfoUtil.getPackageName();
        if (packageName == null) {
            throw new NullPointerException("currentPackageName is null");
        }
        String processName = AppInfoUtil.getProcessName();
        Logger.d("packageName = " + packageName + ", processName = " + processName + ", isMainProcess = " + AppInfoUtil.isMainProcess());

        // On a failed check the process kills itself and returns before any native code is loaded.
        if(isCheckSignature){
            //验签
            if (!checkSignature(context)) {
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                return;
            }
        }
        // registerNative publishes class names and loads the library, so it has to precede every
        // J* native call such as JSdk.nativeInit.
        registerNative();
        SystemHooker.init();
        ResUtil.setResource(application.getResources(), context.getPackageName());
        int sdkThreadHandType = 0;
        // System and plugin manager are created before nativeInit so both exist when native code
        // starts.
        getSystem();
        getPluginManager();
        JSdk.nativeInit(sdkThreadHandType);
        // The native update loop is only started when the thread mode passed to nativeInit is 1.
        if(sdkThreadHandType==1){
            ThreadUtil.startNativeUpdate();
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Every started activity becomes current; the main activity and its task id are
                // recorded when a main activity starts.
                currentActivity = activity;
                if (SdkManager.this.mainActivity != activity && AppInfoUtil.isMainActivity(activity)) {
                    SdkManager.this.mainActivity = activity;
                    mainTaskId = activity.getTaskId();
                }
                // Foreground is reported only for an activity in the main task and only once per
                // background period. Example: main A starts, count 1, fires foreground; B starts,
                // count 2; A stops, 1; B stops, 0, which fires background.
                if (isBackground && mainTaskId != null && mainTaskId.equals(activity.getTaskId())) {
                    isBackground = false;
                    JSystem.nativeOnBecameForeground();
                }
                activeCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

                // The launch and main scene events fire once per process, since neither flag is
                // ever cleared.
                if (!isEnterLaunchActivity && AppInfoUtil.isLaunchActivity(activity)) {
                    isEnterLaunchActivity = true;
                    JSystem.nativeOnEnterLaunchScene();
                }

                if (!isEnterMainActivity && AppInfoUtil.isMainActivity(activity)) {
                    isEnterMainActivity = true;
                    SdkManager.this.mainActivity = activity;
                    JSystem.nativeOnEnterMainScene();
                    // The update check runs 3000 ms after the first main-scene resume and uses
                    // whatever activity is current then, which may be null.
                    ThreadUtil.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doAppUpdate(getCurrentActivity());
                        }
                    }, 3000L);
                }
            }
            @Override
            public void onActivityPaused(Activity activity) {

            }
            @Override
            public void onActivityStopped(Activity activity) {
                // Paired with the increment in onActivityStarted; reaching zero means no started
                // activity remains, which is treated as the app going to the background.
                activeCount--;
                if (activeCount == 0) {
                    isBackground = true;
                    JSystem.nativeOnBecameBackground();
                }
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }
            @Override
            public void onActivityDestroyed(Activity activity) {
                // References are cleared on destroy so the getters do not hand out a dead
                // activity.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
                if (mainActivity == activity) {
                    mainActivity = null;
                }
            }

        });

    }

    /**
     * Count of started but not yet stopped activities across the whole app.
     */
    private int activeCount = 0;
    private boolean isEnterLaunchActivity = false;
    private boolean isEnterMainActivity = false;
    private Activity currentActivity = null;
    private Activity mainActivity = null;
    /**
     * Boxed so that null means no main activity has started yet; compared with equals against
     * getTaskId().
     */
    private Integer mainTaskId = null;

    /**
     * Guarded so it runs once even though init and other callers may both invoke it.
     */
    public void registerNative() {
        if (isRegisterInit) {
            return;
        }
        isRegisterInit = true;
        // Each numbered property holds a class name in slash form, the form JNI uses for class
        // lookup. All are set before loadLibrary so they already exist when the library loads.
        System.setProperty("lywx.cls.1", JSystem.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.2", JSdk.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.3", JExt.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.10", JMiniApp.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.11", JAccount.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.12", JAnalytics.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.13", JCrash.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.14", JAd.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.15", JPay.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.16", JPush.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.17", JShare.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.100", HttpUtil.RequestHttpCallback.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.101", JSdk.Internal.RequestApiCallback.class.getName().replace(".", "/"));
        System.setProperty("lywx.cls.200", AdsApi.LoadAdCallback.class.getName().replace(".", "/"));
        // Loads liblysdk.so; this throws if the library is absent for the device ABI.
        System.loadLibrary("lysdk");
        Logger.isEnable = true;

    }
    private boolean isRegisterInit = false;

    public VCoreSDKApi getVCoreSDKApi() {
        return vCoreSDKApi;
    }

    /**
     * Fallback order current activity, then main activity, then Application; it never returns null
     * as long as AppInfoUtil has an application.
     */
    public Context getCurrentOrMainActivityOrApplication() {
        Context context = getCurrentActivity();
        if (context == null) {
            context = getMainActivity();
        }
        if (context == null) {
            context = getApplication();
        }
        return context;
    }

    /**
     * Same as the previous method but prefers the main activity over the current one.
     */
    public Context getMainOrCurrentActivityOrApplication() {
        Context context = getMainActivity();
        if (context == null) {
            context = getCurrentActivity();
        }
        if (context == null) {
            context = getApplication();
        }
        return context;
    }


    /**
     * Unlike the Context variants this can return null, since Application is not an Activity.
     */
    public Activity getCurrentOrMainActivity() {
        Activity context = getCurrentActivity();
        if (context == null) {
            context = getMainActivity();
        }
        return context;
    }

    public Activity getMainOrCurrentActivity() {
        Activity context = getMainActivity();
        if (context == null) {
            context = getCurrentActivity();
        }
        return context;
    }

    /**
     * A finishing or destroyed main activity is reported as null, so callers never get an activity
     * that cannot show UI.
     */
    public Activity getMainActivity() {
        if (mainActivity == null || mainActivity.isFinishing() || mainActivity.isDestroyed()) {
            return null;
        } else {
            return mainActivity;
        }
    }

    public Context getMainActivityOrApplication() {
        Context context = getMainActivity();
        if (context == null) {
            context = getApplication();
        }
        return context;
    }

    /**
     * Same liveness filter as getMainActivity, applied to the last started activity.
     */
    public Activity getCurrentActivity() {
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
            return null;
        } else {
            return currentActivity;
        }
    }

    public Context getCurrentActivityOrApplication() {
        Context context = getCurrentActivity();
        if (context == null) {
            context = getApplication();
        }
        return context;
    }

    /**
     * Builds a CRLF-separated list of device and app identifiers from sdkSystem. It shows them in
     * a dialog on the main thread, because this method may be called from any thread.
     */
    public void showAppInfo(Activity activity) {
        String appInfoStr = "";
        appInfoStr += "AppId : " + sdkSystem.getAppid();
        appInfoStr += "\r\n";
        appInfoStr += "ProjectId : " + sdkSystem.getProjectId();
        appInfoStr += "\r\n";
        appInfoStr += "ChannelId : " + sdkSystem.getChannelId();
        appInfoStr += "\r\n";
        appInfoStr += "DeviceId : " + sdkSystem.getDeviceId();
        appInfoStr += "\r\n";
        appInfoStr += "WifiMac : " + sdkSystem.getWifiMac();
        appInfoStr += "\r\n";
        appInfoStr += "Imei : " + sdkSystem.getImei();
        appInfoStr += "\r\n";
        appInfoStr += "Imsi : " + sdkSystem.getImsi();
        appInfoStr += "\r\n";
        appInfoStr += "Model : " + sdkSystem.getModel();
        appInfoStr += "\r\n";
        appInfoStr += "OSVersion : " + sdkSystem.getOSVersion();
        appInfoStr += "\r\n";
        appInfoStr += "PackageName : " + sdkSystem.getPackageName();
        appInfoStr += "\r\n";
        appInfoStr += "AppName : " + sdkSystem.getAppName();
        appInfoStr += "\r\n";
        appInfoStr += "VersionName : " + sdkSystem.getVersionName() ;
        appInfoStr += "\r\n";
        appInfoStr += "VersionCode : " + sdkSystem.getVersionCode();
        appInfoStr += "\r\n";
        final String finalAppInfoStr = appInfoStr;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AppInfoDialog(activity, finalAppInfoStr).show();
            }
        });
    }

    /**
     * Id of the download in progress, or 0 when none; reset on completion or cancel.
     */
    private long downloadId=0;
    /**
     * 下载安卓安装包
     *
     * @param appName             下载时指定的标题，用于下载后通知栏显示
     * @param desc                下载时指定的文件描述，用于下载后通知栏显示
     * @param packageName         包名
     * @param url                 下载地址
     * @param showDownloadDialog  是否显示下载框
     * @param autoInstall         是否自动安装
     */
    public boolean downApp(Activity activity, final String appName, final String desc, final String packageName, final String url, final boolean showDownloadDialog, final boolean autoInstall) {
        // Only one download at a time: returns false while an id is held, otherwise true once the
        // work has been posted.
        if (downloadId != 0) {
            return false;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created even when it is not shown, because the progress callback
                // always dismisses it on completion.
                ProgressDialog progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
                DownloadManagerUtil downloadManagerUtil = new DownloadManagerUtil(activity, new DownloadManagerUtil.DownLoadListener() {
                    @Override
                    public void onCallBack(int progress, long currentID) {
                        updateDownProgressDialog(activity, progressDialog, progress, packageName, currentID, autoInstall);
                    }
                });
                // The returned id both blocks new downloads and identifies the file for
                // installApk.
                downloadId = downloadManagerUtil.download(appName, desc, packageName, url);
                if (showDownloadDialog) {
                    showDownProgressDialog(activity, progressDialog, downloadId, downloadManagerUtil);
                } else {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("正在下载" + appName);
                        }
                    });
                }
            }
        });
        return true;
    }


    /**
     * The dialog cannot be cancelled by back or outside touch; only the cancel button clears the
     * task and frees the slot.
     */
    private void showDownProgressDialog(Activity activity, final ProgressDialog progressDialog, final long downloadId, final DownloadManagerUtil dm) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("正在下载...");
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dm.clearCurrentTask(downloadId);
                        SdkManager.this.downloadId = 0;
                    }
                });
                progressDialog.show();
            }
        });

    }

    /**
     * The progress callback: 100 means finished, so the slot is freed, the APK is installed if
     * requested, and the dialog closed; other values only move the bar.
     */
    private void updateDownProgressDialog(final Activity activity, final ProgressDialog progressDialog, final int progress, final String packageName, final long downloadId, final boolean autoInstall) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String downloadApkPath = DownloadManagerUtil.getApkDownPath(activity) + packageName + ".apk";
                if (progress == 100) {
                    SdkManager.this.downloadId = 0;
                    if (autoInstall) {
                        installApk(activity, downloadId, downloadApkPath);
                    }
                    progressDialog.dismiss();
                } else {
                    progressDialog.setProgress(progress);
                }
            }
        });
    }

    /**
     * The file is located by download id through DownloadManager rather than by path, and a null
     * URI is only logged.
     */
    private void installApk(Context context, long downloadApkId, String apkPath) {
        DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadApkId);
        if (downloadFileUri != null) {
            Logger.i(DownloadManager.class.getSimpleName(), downloadFileUri.toString());
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            // NEW_TASK allows starting from a non-activity context, and the read grant lets the
            // installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        } else {
            Logger.i(DownloadManager.class.getSimpleName(), "download error");
        }
    }

    /**
     * Calls a static doUpdate(Activity) on a host class by reflection; if the class or method is
     * absent, or it throws, the exception is swallowed and nothing happens.
     */
    public void doAppUpdate(Activity activity) {
        try {
            Class<?> clazz = appClassLoader.loadClass("com.lygame.framework.utils.AppUpdateUtil");
            Method doUpdateMethod = clazz.getMethod("doUpdate", Activity.class);
            doUpdateMethod.invoke(null, activity);
        } catch (Exception e) {
        }
    }

    /**
     * Type 1 opens the user agreement and 2 the privacy policy; any other value does nothing.
     */
    public void openUI(final Context context, final int type) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1: {
                        UserAgreementActivity.openUserAgreement(context);
                        break;
                    }
                    case 2: {
                        UserAgreementActivity.openPrivacyPolicy(context);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Reads a boolean app property, defaulting to false when it is not set.
     */
    public boolean isSdkMustAgreeUserAgreement(){
        return sdkSystem.getPropertyBoolean("APP_SdkMustUserAgreement",false);
    }

    public boolean isAgreeUserAgreement(){
        return JAccount.nativeApiIsAgreeUserAgreement();
    }

    public void setUserAgreement(boolean isAgree){
        JAccount.nativeApiSetUserAgreement(isAgree);
    }

    /**
     * Hands the runnable to the native-backed JSdk layer, which decides when SDK initialisation is
     * allowed.
     */
    public void regOnEnableInitSdk(Runnable runnable){
        JSdk.Internal.regOnEnableInitSdk(runnable);
    }
}
