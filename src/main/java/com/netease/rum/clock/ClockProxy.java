/*
 * Estimates the server clock's offset once, on a background thread started by start, and getTime
 * adds that offset to device time. Until the thread stores an offset, or if it fails, getTime
 * returns plain device time. mOffset is volatile, so callers on other threads see the value the
 * thread writes.
 */
package com.netease.rum.clock;

import com.netease.rum.config.ConfigProxy;
import com.netease.rum.util.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 时间同步: the RUM server's time, as an offset from the device clock read from the Date of a
 * request to upload_url. A failed read leaves the offset at 0.
 */
public class ClockProxy {
	private static ClockProxy sInstance;
	private volatile long mOffset;

	public static synchronized ClockProxy getInstance() {
		if (sInstance == null) {
			sInstance = new ClockProxy();
		}
		return sInstance;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					long before = System.currentTimeMillis();
					connection = (HttpURLConnection) new URL(ConfigProxy.getInstance().getConfigData().getUploadUrl()).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					// getDate returns 0 when the answer has no Date header; that case is treated
					// as a failure, so the offset is never set to minus the device time.
					long serverTime = connection.getDate();
					if (serverTime == 0) {
						throw new IOException("no Date in the answer");
					}
					// Treats the midpoint of the request as the moment the Date was stamped: with
					// before 1000, after 1200 and Date 5000, the offset is 5000 - 1100 = 3900.
					mOffset = serverTime - (before + System.currentTimeMillis()) / 2;
					LogUtil.i("RUM", "ClockProxy [start] offset=" + mOffset);
				} catch (Exception e) {
					LogUtil.i("RUM", "ClockProxy [start] failed: " + e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}, "rum-clock").start();
	}

	/**
	 * Device time plus the server's offset, in ms.
	 */
	public long getTime() {
		return System.currentTimeMillis() + mOffset;
	}
}
