/*
 * Tracks one scene at a time. enterScene opens a record with the name and start time, loadedScene
 * adds the load time, and leaveScene adds the stay time and scene pairs and queues the record.
 * takeScenes hands the queue to the uploader and starts an empty one. loadedScene and leaveScene
 * act only when the name matches the current scene; otherwise they log and do nothing. All public
 * methods lock this instance.
 */
package com.netease.rum.plugin.scene;

import com.netease.rum.clock.ClockProxy;
import com.netease.rum.srcData.SrcData;
import com.netease.rum.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景: the current scene with its times (ms), and the scene records queued for the next upload.
 */
public class ScenesProxy {
	private static ScenesProxy sInstance;
	private JSONObject mCurrent;
	private JSONArray mScenes = new JSONArray();

	public static synchronized ScenesProxy getInstance() {
		if (sInstance == null) {
			sInstance = new ScenesProxy();
		}
		return sInstance;
	}

	/**
	 * Leaves the current scene first, then starts this one with no pairs.
	 */
	public synchronized void enterScene(String name) {
		if (mCurrent != null) {
			leaveScene(mCurrent.optString("name"));
		}
		// Discards pairs gathered while no scene was open, so a scene only collects pairs added
		// after it was entered.
		SrcData.getInstance().takeSceneDataJson();
		mCurrent = new JSONObject();
		put("name", name);
		put("enter_time", ClockProxy.getInstance().getTime());
	}

	public synchronized void loadedScene(String name) {
		if (isCurrent("loadedScene", name)) {
			// Both times come from ClockProxy: enter_time 10000 and a load at 12500 gives
			// load_time 2500.
			put("load_time", ClockProxy.getInstance().getTime() - mCurrent.optLong("enter_time"));
		}
	}

	public synchronized void leaveScene(String name) {
		if (isCurrent("leaveScene", name)) {
			put("stay_time", ClockProxy.getInstance().getTime() - mCurrent.optLong("enter_time"));
			// Takes the pairs collected for this scene and resets SrcData's scene pairs for the
			// next scene.
			put("pairs", SrcData.getInstance().takeSceneDataJson());
			mScenes.put(mCurrent);
			// Cleared, so a second leaveScene or loadedScene with the same name is ignored.
			mCurrent = null;
		}
	}

	/**
	 * Takes the queued scene records, leaving none.
	 */
	public synchronized JSONArray takeScenes() {
		JSONArray taken = mScenes;
		mScenes = new JSONArray();
		return taken;
	}

	private boolean isCurrent(String call, String name) {
		if (mCurrent != null && mCurrent.optString("name").equals(name)) {
			return true;
		}
		LogUtil.i("RUM", "ScenesProxy [" + call + "] " + name + " is not the current scene");
		return false;
	}

	private void put(String key, Object value) {
		try {
			mCurrent.put(key, value);
		} catch (JSONException e) {
			LogUtil.i("RUM", "ScenesProxy [put] " + e);
		}
	}
}
