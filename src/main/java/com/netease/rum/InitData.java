/*
 * Holds the identifiers RUM sends with its data. init draws a fresh random transid on every call,
 * loads the device id from the rum_init_data preferences or creates and stores one, and reads the
 * IMEI only when READ_PHONE_STATE is granted. The getters return null until init has run, except
 * the IMEI, which starts as "".
 */
package com.netease.rum;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.netease.rum.util.LogUtil;

import java.util.UUID;

/**
 * 初始化数据: a new transid for each init; the device id, made once and kept; the imei where allowed.
 */
public class InitData {
	private static InitData sInstances;
	private String mTransid;
	private String mUnisdkDeviceId;
	private String mImei = "";

	public static synchronized InitData getInstances() {
		if (sInstances == null) {
			sInstances = new InitData();
		}
		return sInstances;
	}

	public void init(Context context) {
		mTransid = UUID.randomUUID().toString();
		SharedPreferences prefs = context.getSharedPreferences("rum_init_data", Context.MODE_PRIVATE);
		mUnisdkDeviceId = prefs.getString("device_id", null);
		if (mUnisdkDeviceId == null) {
			mUnisdkDeviceId = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is on disk before init returns and later
			// launches read it back instead of making a new one.
			prefs.edit().putString("device_id", mUnisdkDeviceId).commit();
		}
		// Reset on every init, so a revoked permission or a failed read leaves "" and not the
		// value from an earlier call.
		mImei = "";
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			try {
				String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				mImei = imei == null ? "" : imei;
			} catch (SecurityException e) {
				LogUtil.i("RUM", "InitData [init] imei " + e);
			}
		}
	}

	public String getmTransid() {
		return mTransid;
	}

	public String getmUnisdkDeviceId() {
		return mUnisdkDeviceId;
	}

	public String getmImei() {
		return mImei;
	}
}
