/*
 * Keeps the application and the parsed lywx/AppConfig.json in static fields that init fills, and
 * answers package, process and launcher questions from them. Methods that read the application
 * need init to have run first.
 */
package com.ly.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoUtil {
	private static Application application;
	/**
	 * Empty rather than null, so getAppConfig is usable before init.
	 */
	private static JSONObject appConfig = new JSONObject();

	public static void init(Context context) {
		application = (Application) context.getApplicationContext();
		try {
			appConfig = new JSONObject(StringUtil.readAll(application.getAssets().open("lywx/AppConfig.json")));
		} catch (IOException | JSONException e) {
			// An unreadable or malformed asset also leaves an empty config, so every opt* lookup
			// falls back to its default.
			appConfig = new JSONObject();
		}
	}

	public static JSONObject getAppConfig() {
		return appConfig;
	}

	public static Application getApplication() {
		return application;
	}

	public static String getPackageName() {
		return application.getPackageName();
	}

	public static String getProcessName() {
		ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid)
				return info.processName;
		}
		// No match gives null, so isMainProcess returns false.
		return null;
	}

	public static boolean isMainProcess() {
		return getPackageName().equals(getProcessName());
	}

	public static boolean isLaunchActivity(Activity activity) {
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(getPackageName());
		return launch != null && launch.getComponent().getClassName().equals(activity.getClass().getName());
	}

	public static boolean isMainActivity(Activity activity) {
		// A null fallback makes an absent key return null, so the launcher activity decides
		// instead.
		String mainActivity = appConfig.optString("mainActivity", null);
		if (mainActivity == null)
			return isLaunchActivity(activity);
		return mainActivity.equals(activity.getClass().getName());
	}
}
