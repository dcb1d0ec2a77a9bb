/*
 * Lazily creates one shared instance. init makes the given folder along with any missing parents.
 * gzip compresses a file into a sibling with the .gz suffix, and deletes the source only after the
 * compressed stream has closed without an error.
 */
package com.netease.rum.zip;

import com.netease.rum.util.LogUtil;
import com.netease.rum.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩: makes the upload folder, and gzips a file beside itself.
 */
public class RumZipProxy {
	private static RumZipProxy sInstance;

	public static synchronized RumZipProxy getInstance() {
		if (sInstance == null) {
			sInstance = new RumZipProxy();
		}
		return sInstance;
	}

	public void init(String dir) {
		new File(dir).mkdirs();
	}

	/**
	 * Writes file.gz and deletes file; null where it fails.
	 */
	public File gzip(File file) {
		File gz = new File(file.getPath() + ".gz");
		try (InputStream in = new FileInputStream(file); OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			Util.copy(in, out);
		} catch (IOException e) {
			LogUtil.i("RUM", "RumZipProxy [gzip] " + e);
			// A failed copy or close leaves a partial archive, so it is removed and the source
			// file is kept.
			gz.delete();
			return null;
		}
		file.delete();
		return gz;
	}
}
