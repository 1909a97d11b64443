/*
 * Holds only the empty nested RequestHttpCallback interface.
 */
package com.ly.core.utils;

public class HttpUtil {
	public interface RequestHttpCallback {
	}
}
