/*
 * Returns true when the app seems to run in an emulator, stopping at the first Build field that
 * matches an emulator pattern. The network operator name being exactly "Android" also counts. That
 * telephony check is skipped when there is no telephony service.
 */
package com.netease.rum.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 模拟器检测
 */
public class EmulatorDetector {
	public static boolean detect(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
				|| Build.PRODUCT.contains("sdk") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
				|| (telephony != null && "Android".equals(telephony.getNetworkOperatorName()));
	}
}
