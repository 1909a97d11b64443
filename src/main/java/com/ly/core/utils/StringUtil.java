/*
 * Stream reading helper; AppInfoUtil uses it to load AppConfig.json.
 */
package com.ly.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {
	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	public static String readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoding only after all bytes are in keeps a multi-byte character split across two
			// 4096-byte reads intact.
			return out.toString("UTF-8");
		}
	}
}
