/*
 * Holds a Resources object and a package name, always set together by setResource.
 */
package com.ly.core.utils;

import android.content.res.Resources;

public class ResUtil {
	private static Resources resources;
	private static String packageName;

	public static void setResource(Resources res, String pkgName) {
		resources = res;
		packageName = pkgName;
	}
}
