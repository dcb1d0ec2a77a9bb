/*
 * A JSONObject read through typed getters, each with a default for a missing or mistyped key: epi
 * on, upload_url "", a period of 60 seconds and common null.
 */
package com.netease.rum.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RUM配置: epi_enabled, upload_url, upload_period (seconds) and common (pairs for every upload).
 */
public class ConfigData extends JSONObject {
	public ConfigData() {
	}

	public ConfigData(String json) throws JSONException {
		super(json);
	}

	public boolean isEpiEnabled() {
		return optBoolean("epi_enabled", true);
	}

	public String getUploadUrl() {
		return optString("upload_url");
	}

	public long getUploadPeriod() {
		return optLong("upload_period", 60);
	}

	public JSONObject getCommon() {
		return optJSONObject("common");
	}
}
