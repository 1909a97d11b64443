/*
 * Writes to Android's log only while isEnable is set; messages without their own tag use "lysdk",
 * and exceptions log their full stack trace.
 */
package com.ly.core.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "lysdk";

	// Off until SdkManager.registerNative turns it on.
	public static boolean isEnable = false;

	public static void d(String msg) {
		if (isEnable)
			Log.d(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isEnable)
			Log.i(tag, msg);
	}

	public static void i(Throwable e) {
		if (isEnable)
			Log.i(TAG, Log.getStackTraceString(e));
	}
}
