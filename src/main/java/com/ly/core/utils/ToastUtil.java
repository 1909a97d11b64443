/*
 * Shows a short toast through the stored application; AppInfoUtil.init must run first.
 */
package com.ly.core.utils;

import android.widget.Toast;

public class ToastUtil {
	public static void show(String msg) {
		Toast.makeText(AppInfoUtil.getApplication(), msg, Toast.LENGTH_SHORT).show();
	}
}
