/*
 * Adds pairs through Rum.sharedInstance().make_rum_pair. parseCommonData copies every key of the
 * config's common object as it stands. start adds the current time zone id, the locale and the
 * free space on the data partition. Each call passes the current values again.
 */
package com.netease.rum.plugin.common;

import android.os.Environment;
import android.os.StatFs;

import com.netease.rum.Rum;
import com.netease.rum.config.ConfigProxy;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 通用数据: the config's common pairs, and time_zone, language and rom_free (MB).
 */
public class CommonDataProxy {
	private static CommonDataProxy sInstance;

	public static synchronized CommonDataProxy getInstance() {
		if (sInstance == null) {
			sInstance = new CommonDataProxy();
		}
		return sInstance;
	}

	public void parseCommonData() {
		JSONObject common = ConfigProxy.getInstance().getConfigData().getCommon();
		// A config with no common object, or one whose common is not an object, adds nothing.
		if (common == null) {
			return;
		}
		for (Iterator<String> keys = common.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Rum.sharedInstance().make_rum_pair(key, common.opt(key));
		}
	}

	public void start() {
		Rum.sharedInstance().make_rum_pair("time_zone", TimeZone.getDefault().getID());
		Rum.sharedInstance().make_rum_pair("language", Locale.getDefault().toString());
		// Available bytes divided by 1,048,576 and truncated: 5,368,709,120 bytes gives 5120.
		Rum.sharedInstance().make_rum_pair("rom_free", new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / (1024 * 1024));
	}
}
