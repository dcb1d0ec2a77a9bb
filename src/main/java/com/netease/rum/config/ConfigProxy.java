/*
 * Supplies the config to the rest of RUM and reads the asset lazily, on the first getConfigData
 * call made after Rum.sContext is set. A missing or malformed asset is logged and replaced by an
 * empty ConfigData. That empty result is cached, so the asset is not read again for the life of
 * this instance.
 */
package com.netease.rum.config;

import android.content.Context;

import com.netease.rum.Rum;
import com.netease.rum.util.LogUtil;
import com.netease.rum.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 配置读取: the config, read once from the asset rum_config.json when Rum.sContext is set.
 */
public class ConfigProxy {
	private static final String CONFIG_FILE = "rum_config.json";
	private static ConfigProxy sInstance;
	private final ConfigData mDefaults = new ConfigData();
	private ConfigData mConfigData;

	public static synchronized ConfigProxy getInstance() {
		if (sInstance == null) {
			sInstance = new ConfigProxy();
		}
		return sInstance;
	}

	/**
	 * The defaults (epi on, no upload URL) until Rum.sContext is set.
	 */
	public synchronized ConfigData getConfigData() {
		if (mConfigData == null && Rum.sContext != null) {
			mConfigData = read(Rum.sContext);
		}
		// mDefaults answers calls made before a context exists; those calls cache nothing, so a
		// later call still reads the asset.
		return mConfigData != null ? mConfigData : mDefaults;
	}

	private static ConfigData read(Context context) {
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Util.copy(in, out);
			return new ConfigData(out.toString("UTF-8"));
		} catch (Exception e) {
			LogUtil.i("RUM", "ConfigProxy [read] " + e);
			return new ConfigData();
		}
	}
}
