/*
 * Gates RUM logging on a flag that checkIsLogOpen sets from the app's debuggable flag; all
 * messages are dropped until it has been called with Rum.sContext set.
 */
package com.netease.rum.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.netease.rum.Rum;

/**
 * RUM的log: on only where the app is debuggable.
 */
public class LogUtil {
	private static boolean sIsLogOpen = false;

	public static void checkIsLogOpen() {
		sIsLogOpen = Rum.sContext != null
				&& (Rum.sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void i(String tag, String msg) {
		if (sIsLogOpen) {
			Log.i(tag, msg);
		}
	}

	public static void d(String msg) {
		if (sIsLogOpen) {
			Log.d("RUM", msg);
		}
	}
}
