/*
 * Reports the active network's type name on each init call, "" when there is no active network,
 * and on Wi-Fi also the signal strength. The Wi-Fi manager is taken from the application context,
 * so no activity context is held by the system service.
 */
package com.netease.rum.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.netease.rum.Rum;

/**
 * 网络信息: network_type, and wifi_rssi on Wi-Fi.
 */
public class WifiCore {
	private static WifiCore sInstance;

	public static synchronized WifiCore getInstance() {
		if (sInstance == null) {
			sInstance = new WifiCore();
		}
		return sInstance;
	}

	public void init(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		Rum.sharedInstance().make_rum_pair("network_type", info == null ? "" : info.getTypeName());
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// getRssi gives the signal level in dBm, a negative number such as -55.
			Rum.sharedInstance().make_rum_pair("wifi_rssi", wifi.getConnectionInfo().getRssi());
		}
	}
}
