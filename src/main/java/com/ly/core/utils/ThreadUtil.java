/*
 * Runs work on the Android main looper through one shared handler and drives a native update tick
 * every 100 ms. init must run on the UI thread first, because runOnMainThread and isUiThread
 * compare against the thread it records.
 */
package com.ly.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ly.core.jni.JSdk;

public class ThreadUtil {
	/**
	 * Null until init, so isUiThread is false on every thread and runOnMainThread always posts.
	 */
	static Thread mUiThread = null;

	public static void init() {
		mUiThread = Thread.currentThread();
	}

	// Message -1 drives the native update loop, re-posting itself every 100 ms
	final static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				JSdk.nativeUpdate();
				mHandler.removeMessages(-1);
				mHandler.sendEmptyMessageDelayed(-1, 100);
				break;
			default:
				break;
			}
		}
	};

	public static Handler getHandler() {
		return mHandler;
	}

	public static void runOnMainThread(Runnable r) {
		if (Thread.currentThread() != mUiThread) {
			mHandler.post(r);
		} else {
			r.run();
		}
	}

	public static void post(Runnable r) {
		mHandler.post(r);
	}
	public static void postDelayed(Runnable r, long delayMillis) {
		mHandler.postDelayed(r, delayMillis);
	}

	public static boolean isUiThread() {
		return Thread.currentThread() == mUiThread;
	}

	public static void startNativeUpdate() {
		// Clearing pending ticks first keeps a single loop queued however often this is called.
		mHandler.removeMessages(-1);
		mHandler.sendEmptyMessageDelayed(-1, 100);
	}
}
