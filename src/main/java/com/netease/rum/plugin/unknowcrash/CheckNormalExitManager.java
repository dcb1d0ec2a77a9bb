/*
 * Detects a previous launch that ended without setNormalExit by keeping a running flag in the
 * rum_exit_check preferences. init reports the flags left by the last launch and then marks this
 * launch running. The other methods record the latest foreground state and lifecycle step, each
 * written synchronously with commit. Writes made before init are dropped, because mPrefs is still
 * null.
 */
package com.netease.rum.plugin.unknowcrash;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.rum.Rum;

/**
 * 异常退出检测: a launch is marked running until setNormalExit; the next launch finds the mark
 * and reports the state that the app was left in.
 */
public class CheckNormalExitManager {
	private static CheckNormalExitManager sInstance;
	private SharedPreferences mPrefs;

	public static synchronized CheckNormalExitManager getInstance() {
		if (sInstance == null) {
			sInstance = new CheckNormalExitManager();
		}
		return sInstance;
	}

	public synchronized void init(Context context) {
		mPrefs = context.getSharedPreferences("rum_exit_check", Context.MODE_PRIVATE);
		boolean abnormal = mPrefs.getInt("running", 0) == 1;
		// last_exit_normal is 1 when no running mark was found, which includes a first launch; the
		// foreground and life_model values are reported only after an abnormal exit.
		Rum.sharedInstance().make_rum_pair("last_exit_normal", abnormal ? 0 : 1);
		if (abnormal) {
			Rum.sharedInstance().make_rum_pair("last_foreground", mPrefs.getInt("foreground", 0));
			Rum.sharedInstance().make_rum_pair("last_life_model", mPrefs.getInt("life_model", 0));
		}
		save("running", 1);
	}

	public void setNormalExit() {
		save("running", 0);
	}

	public void isAppForeground(boolean foreground) {
		save("foreground", foreground ? 1 : 0);
	}

	public void onActivityCreate() {
		// life_model codes: 1 create, 2 start, 3 stop, 4 destroy; 0 means no step was recorded.
		save("life_model", 1);
	}

	public void onActivityStart() {
		save("life_model", 2);
	}

	public void onActivityStop() {
		save("life_model", 3);
	}

	public void onActivityDestroy() {
		save("life_model", 4);
	}

	private synchronized void save(String key, int value) {
		if (mPrefs != null) {
			mPrefs.edit().putInt(key, value).commit();
		}
	}
}
