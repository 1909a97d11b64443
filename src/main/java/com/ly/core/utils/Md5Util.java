/*
 * Turns bytes into uppercase hex, two characters each, e.g. {0x0A, 0xFF} gives "0AFF".
 */
package com.ly.core.utils;

public class Md5Util {
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
