/*
 * Helpers for writing files, copying streams and reading system properties by reflection. Failures
 * come back as false or "" instead of being thrown, except in copy, which passes IOException to
 * its caller.
 */
package com.netease.rum.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与系统属性工具
 */
public class Util {
	/**
	 * Writes, or appends, content to dir/name, making dir.
	 */
	public static boolean str2File(String content, String dir, String name, boolean append) {
		File folder = new File(dir);
		// The mkdirs result is ignored: if the folder cannot be made, opening the stream fails and
		// false is returned.
		folder.mkdirs();
		// append false replaces any earlier content of the file, while true adds to its end.
		try (OutputStream out = new FileOutputStream(new File(folder, name), append)) {
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			LogUtil.i("RUM", "Util [str2File] " + e);
			return false;
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Stops when read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * A system property, "" where it is unset or cannot be read.
	 */
	public static String getSystemProperty(String key) {
		try {
			// android.os.SystemProperties is a hidden class, so it is reached by reflection; its
			// get returns "" for an unset key.
			return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
		} catch (Exception e) {
			return "";
		}
	}
}
