/*
 * Holds two JSON maps shared across RUM. The base pairs persist and are read as text for every
 * upload. The scene pairs are taken and reset by ScenesProxy when a scene is entered and when it
 * is left. All public methods lock this instance.
 */
package com.netease.rum.srcData;

import com.netease.rum.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础数据与当前场景数据: the base pairs of every upload, and the pairs of the current scene.
 */
public class SrcData {
	private static SrcData sInstance;
	private final JSONObject mSrcDataJson = new JSONObject();
	private JSONObject mSceneDataJson = new JSONObject();

	public static synchronized SrcData getInstance() {
		if (sInstance == null) {
			sInstance = new SrcData();
		}
		return sInstance;
	}

	/**
	 * A base pair; a later value for the key replaces it.
	 */
	public synchronized void addToSrcDataJson(String key, Object value) {
		// With org.json, a null value removes the key instead of storing it.
		put(mSrcDataJson, key, value);
	}

	/**
	 * A pair of the current scene.
	 */
	public synchronized void addToSceneDataJson(String key, Object value) {
		put(mSceneDataJson, key, value);
	}

	/**
	 * The base pairs as JSON text.
	 */
	public synchronized String getSrcDataJson() {
		return mSrcDataJson.toString();
	}

	/**
	 * Takes the scene pairs collected so far, leaving none.
	 */
	public synchronized JSONObject takeSceneDataJson() {
		// The caller owns the returned object; pairs added afterwards go into the fresh one.
		JSONObject taken = mSceneDataJson;
		mSceneDataJson = new JSONObject();
		return taken;
	}

	/**
	 * put throws JSONException for a null key or for a NaN or infinite number; that pair is then
	 * logged and dropped.
	 */
	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			LogUtil.i("RUM", "SrcData [put] key=" + key + ", " + e);
		}
	}
}
