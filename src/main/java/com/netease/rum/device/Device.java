/*
 * Gathers device facts for RUM once in init and then serves them from fields. The getters return
 * the field defaults (0, false, "") until init runs. init reads the CPU, screen, memory, storage,
 * su binaries, GL, board, radio, manifest metadata and external storage in sequence. The GL
 * strings come from a short-lived EGL context that readGlStrings creates and tears down.
 * getBatteryLevelInfo and getBundleIdentifier use the application context kept by init, so they
 * need init to have run first.
 */
package com.netease.rum.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.netease.rum.Rum;
import com.netease.rum.util.LogUtil;
import com.netease.rum.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 设备信息: read once by init, then given by the getters. Sizes are in MB.
 */
public class Device {
	/**
	 * Divisor that turns bytes into MB: 3,221,225,472 bytes of RAM / 1,048,576 reports 3072, and
	 * integer division drops any remainder.
	 */
	private static final long MB = 1024 * 1024;
	/**
	 * Folders checked for a file named su; finding it in any one of them marks the device rooted.
	 */
	private static final String[] SU_PATHS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
			"/data/local/xbin/", "/data/local/bin/", "/vendor/bin/"};
	private static Device sInstance;

	private Context mContext;
	private int mNumberOfCPUCores;
	private String mCPUType = "";
	private long mCPUFreqKHz;
	private String mScreenResolution = "";
	private long mTotalMemory;
	private long mTotalSize;
	private boolean mRooted;
	private String mGlVersion = "";
	private String mGlRenderer = "";
	private String mGlVendor = "";
	private String mPlatform = "";
	private String mBaseVersion = "";
	private String mChannel = "";
	private String mChannelVersion = "";
	private boolean mContainSD;

	public static synchronized Device getInstance() {
		if (sInstance == null) {
			sInstance = new Device();
		}
		return sInstance;
	}

	/**
	 * Returns the manifest versionName, or "" when the package lookup fails; the result can be
	 * null where the manifest sets no versionName.
	 */
	public static String getBundleVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public void init(Context context) {
		// The application context is kept rather than the one passed in, so this long-lived
		// singleton does not hold an activity alive.
		mContext = context.getApplicationContext();
		mNumberOfCPUCores = Runtime.getRuntime().availableProcessors();
		mCPUType = System.getProperty("os.arch", "");
		// Maximum frequency of cpu0 only, in kHz; the result is 0 when the sysfs file is missing
		// or unreadable.
		mCPUFreqKHz = readCPUFreqKHz();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mScreenResolution = metrics.widthPixels + "x" + metrics.heightPixels;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		mTotalMemory = memoryInfo.totalMem / MB;
		// Total capacity of the data partition, not the free space.
		mTotalSize = new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / MB;
		// Reset before the loop because |= can only set the flag; a repeated init would otherwise
		// keep an old true.
		mRooted = false;
		for (String path : SU_PATHS) {
			mRooted |= new File(path + "su").exists();
		}
		mGlVersion = activityManager.getDeviceConfigurationInfo().getGlEsVersion();
		readGlStrings();
		mPlatform = Util.getSystemProperty("ro.board.platform");
		// getRadioVersion can return null on devices without a radio, which is stored as "".
		mBaseVersion = Build.getRadioVersion() == null ? "" : Build.getRadioVersion();
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Keys missing from the metadata give "" through the getString default. With no
			// metadata bundle at all, both fields keep their earlier values, which are "" at
			// first.
			if (metaData != null) {
				mChannel = metaData.getString("channel", "");
				mChannelVersion = metaData.getString("unisdk_version", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.i("RUM", "Device [init] " + e);
		}
		// True only when external storage is mounted read-write; a read-only mount counts as no
		// SD.
		mContainSD = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static long readCPUFreqKHz() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
			// An empty file makes readLine return null, and the resulting exception is caught
			// below, so the result is 0.
			return Long.parseLong(reader.readLine().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * GL renderer and vendor, from a throwaway EGL pbuffer context; "" where there is no GL.
	 */
	private void readGlStrings() {
		try {
			EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			// eglInitialize writes the major version to version[0] and the minor to version[1]; if
			// no display can be initialised, the GL strings stay "".
			if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
				return;
			}
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// Asks for a config that supports ES 2 and pbuffer surfaces, so no window is needed.
			int[] attributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
			// count[0] holds how many configs matched; 0 means none did, and the context step is
			// skipped.
			if (EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) && count[0] > 0) {
				EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
						new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
				// A 1x1 pbuffer is enough, because the context only has to be current for
				// glGetString to answer.
				EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
						new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
				// glGetString needs a current context; the context is released again before the
				// surface and context are destroyed.
				if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
					mGlRenderer = glString(GLES20.GL_RENDERER);
					mGlVendor = glString(GLES20.GL_VENDOR);
					EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
				}
				EGL14.eglDestroySurface(display, surface);
				EGL14.eglDestroyContext(display, context);
			}
			EGL14.eglTerminate(display);
		} catch (Throwable t) {
			LogUtil.i("RUM", "Device [readGlStrings] " + t);
		}
	}

	private static String glString(int name) {
		String value = GLES20.glGetString(name);
		return value == null ? "" : value;
	}

	/**
	 * Adds battery_level (percent) from the sticky battery broadcast.
	 */
	public void getBatteryLevelInfo() {
		// Registering a null receiver registers nothing and only returns the last sticky
		// ACTION_BATTERY_CHANGED intent, or null if there is none.
		Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Both extras default to -1 when absent, so a percentage is computed only when there is a
		// real scale: level 45 with scale 50 gives 45*100/50 = 90, and integer division truncates.
		if (level >= 0 && scale > 0) {
			Rum.sharedInstance().make_rum_pair("battery_level", level * 100 / scale);
		}
	}

	public int getNumberOfCPUCores() {
		return mNumberOfCPUCores;
	}

	public String getCPUType() {
		return mCPUType;
	}

	public long getCPUFreqKHz() {
		return mCPUFreqKHz;
	}

	public String getScreenResolution() {
		return mScreenResolution;
	}

	public long getTotalMemory() {
		return mTotalMemory;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public boolean isRooted() {
		return mRooted;
	}

	public String getGlVersion() {
		return mGlVersion;
	}

	public String getGlRenderer() {
		return mGlRenderer;
	}

	public String getGlVendor() {
		return mGlVendor;
	}

	public String getPlatform() {
		return mPlatform;
	}

	/**
	 * Read live from Build rather than stored by init, so this value is available before init.
	 */
	public String getCpuHardware() {
		return Build.HARDWARE;
	}

	public String getBaseVersion() {
		return mBaseVersion;
	}

	public String getChannel() {
		return mChannel;
	}

	public String getChannelVersion() {
		return mChannelVersion;
	}

	public boolean isContainSD() {
		return mContainSD;
	}

	/**
	 * Needs init to have run; before that mContext is null.
	 */
	public String getBundleIdentifier() {
		return mContext.getPackageName();
	}
}
