/*
 * Each upload call snapshots the base pairs, the queued scenes and the server-adjusted time into
 * one JSON file in mDir and gzips it. It then tries to send every .gz file in mDir, in name order.
 * A file is deleted only after a 2xx answer, so files that fail stay and are retried on later
 * calls. upload does nothing until init sets the folder. It is synchronized, so the timer and
 * other callers never run it at the same time.
 */
package com.netease.rum.upload;

import com.netease.rum.clock.ClockProxy;
import com.netease.rum.config.ConfigProxy;
import com.netease.rum.plugin.scene.ScenesProxy;
import com.netease.rum.srcData.SrcData;
import com.netease.rum.util.LogUtil;
import com.netease.rum.util.Util;
import com.netease.rum.zip.RumZipProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传: each upload is written to a gzipped file in the upload folder; every pending file is POSTed
 * to upload_url and deleted once the server answers 2xx, else it waits for the next upload.
 */
public class RumUploadProxy {
	private static RumUploadProxy sInstance;
	private String mDir;
	private int mCount;

	public static synchronized RumUploadProxy getInstance() {
		if (sInstance == null) {
			sInstance = new RumUploadProxy();
		}
		return sInstance;
	}

	public void init(String dir) {
		mDir = dir;
	}

	public synchronized void upload() {
		if (mDir == null) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			// The text is parsed back into an object, so base is nested as an object rather than a
			// quoted string.
			data.put("base", new JSONObject(SrcData.getInstance().getSrcDataJson()));
			data.put("scenes", ScenesProxy.getInstance().takeScenes());
			data.put("upload_time", ClockProxy.getInstance().getTime());
			// The name joins device milliseconds and a counter, for example rum_<ms>_3.json; the
			// counter keeps names distinct when two uploads fall in the same millisecond.
			String name = "rum_" + System.currentTimeMillis() + "_" + mCount++ + ".json";
			if (Util.str2File(data.toString(), mDir, name, false)) {
				// Only files ending in .gz are posted below, so the plain .json is never sent.
				RumZipProxy.getInstance().gzip(new File(mDir, name));
			}
		} catch (JSONException e) {
			LogUtil.i("RUM", "RumUploadProxy [upload] " + e);
		}
		File[] files = new File(mDir).listFiles();
		if (files == null) {
			return;
		}
		// Sorted by path, so, because names start with rum_ and the time, older uploads are
		// normally sent first.
		Arrays.sort(files);
		String url = ConfigProxy.getInstance().getConfigData().getUploadUrl();
		for (File file : files) {
			// A failed post leaves the file for a later call, and the loop carries on with the
			// rest; each post can wait up to 5 s to connect and 5 s to read.
			if (file.getName().endsWith(".gz") && post(url, file)) {
				file.delete();
			}
		}
	}

	private static boolean post(String url, File file) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Content-Encoding", "gzip");
			// The body is the gzipped file as it stands, declared by Content-Encoding gzip; both
			// streams close before the response code is read.
			try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
				Util.copy(in, out);
			}
			int code = connection.getResponseCode();
			LogUtil.i("RUM", "RumUploadProxy [post] " + file.getName() + " code=" + code);
			// Only 2xx counts, so 204 deletes the file while 304 or 500 keeps it. An empty
			// upload_url makes new URL throw MalformedURLException, an IOException, so the file
			// stays.
			return code >= 200 && code < 300;
		} catch (IOException e) {
			LogUtil.i("RUM", "RumUploadProxy [post] " + file.getName() + " " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
