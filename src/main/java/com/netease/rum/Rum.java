/*
 * Rum is a lazily created singleton and the public entry point of this collector. init_rum stores
 * the context, initializes ModulesManager and the upload directory, then hands off to a background
 * thread. That thread starts the subsystems, records device attributes through make_rum_pair into
 * SrcData, starts uploading and schedules a debug dump. The make_rum_pair and make_scene_pair
 * overloads pass non-empty keys to SrcData. Scene calls reach ScenesProxy only while the config's
 * epi flag is on. initAppLifecycle sends lifecycle events from the "crashhunter" module to the
 * exit checker and the memory monitor, and getRumRuntimeState2File writes the invocation state to
 * a debug file only if that file already exists.
 */
package com.netease.rum;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.rum.check.CheckResult;
import com.netease.rum.clock.ClockProxy;
import com.netease.rum.config.ConfigProxy;
import com.netease.rum.device.Device;
import com.netease.rum.device.EmulatorDetector;
import com.netease.rum.periodLife.PeriodLifeProxy;
import com.netease.rum.plugin.common.CommonDataProxy;
import com.netease.rum.plugin.memory.MemoryMonitorManager;
import com.netease.rum.plugin.scene.ScenesProxy;
import com.netease.rum.plugin.unknowcrash.CheckNormalExitManager;
import com.netease.rum.rumNative.RumNativeInterface;
import com.netease.rum.srcData.SrcData;
import com.netease.rum.upload.RumUploadProxy;
import com.netease.rum.util.LogUtil;
import com.netease.rum.util.RomNameUtil;
import com.netease.rum.util.Util;
import com.netease.rum.util.WifiCore;
import com.netease.rum.zip.RumZipProxy;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RUM外部使用API入口
 */
public class Rum {

	private static final String TAG = "Rum";
	/**
	 * Set to true before the background thread starts, so a second init_rum returns false even
	 * while the first thread is still working; no shown code resets it.
	 */
	private boolean mIsInit = false;// 是否已经初始化
	/**
	 * Keeps getRumRuntimeState2File from starting a second dump while one is pending. It is
	 * cleared at once when no debug file exists, otherwise only after the delayed write finishes.
	 */
	private boolean mLog2File = false;// 标记是否正在Log2File

	/**
	 * Assigned in init_rum as the cache directory plus "/rum" and passed to both the zip and
	 * upload proxies.
	 */
	public static String sUploadDirAbsolutePath;// 上传目录的绝对路径
	public static String sCacheDirAbsolutePath;// 缓存目录的绝对路径

	/**
	 * Stored by init_rum; while it is null, getRumRuntimeState2File does nothing.
	 */
	public static Context sContext;

	private static Rum sRum;

	/**
	 * 获取单例
	 */
	public static Rum sharedInstance() {
		// The first call creates the instance and later calls return that same object.
		if (sRum == null) {
			sRum = new Rum();
		}
		return sRum;
	}

	// 私有化构造函数
	private Rum() {
	}

	/**
	 * rum初始化
	 * 
	 * @param context
	 */
	public boolean init_rum(final Context context) {
		Log.i("RUM", "Rum [init] start");
		// The invocation is recorded before the already-initialized check, so a rejected repeat
		// call still shows in CheckResult's state.
		CheckResult.getInstance().setInitRumInvokeState(1);
		if (mIsInit) {
			LogUtil.i("RUM", "Rum [init] 已经初始化");
			return false;
		}

		// The context is stored before the null check. A null context leaves mIsInit false, so a
		// later call with a valid context can still initialize.
		sContext = context;
		if (sContext == null) {
			LogUtil.i("RUM", "Rum [init] context error");
			return false;
		}

        // Runs on the caller's thread before the background work, which registers module callbacks
        // through the same manager in initAppLifecycle.
        ModulesManager.getInst().init(context);
		// 初始化上传目录
		sUploadDirAbsolutePath = sContext.getCacheDir().getAbsolutePath()
				+ "/rum";
        mIsInit = true;
        // init_rum returns true as soon as this thread starts, so none of the pairs below exist
        // yet when the caller gets the result.
        new Thread(new Runnable() {
			@Override
			public void run() {
				// The log switch is checked first, so every later LogUtil call in this thread
				// follows it.
				LogUtil.checkIsLogOpen();// 判断log开关
				InitData.getInstances().init(sContext);
				// 开启时间同步
				ClockProxy.getInstance().start();
				// 收集wifi信息
				WifiCore.getInstance().init(sContext);
				Rum.sharedInstance().make_rum_pair("bundle_version",Device.getBundleVersion(context));
				// 读取上传的基本数据
				CommonDataProxy.getInstance().parseCommonData();
				// 初始化压缩
				RumZipProxy.getInstance().init(sUploadDirAbsolutePath);
				// 初始化周期性事件
				PeriodLifeProxy.getInstance().init();
				// CheckNormalExitManager is initialized before initAppLifecycle registers the
				// callback that forwards events to it. MemoryMonitorManager, the callback's other
				// target, is initialized only afterwards.
				CheckNormalExitManager.getInstance().init(context);
				initAppLifecycle(sContext);
				//优先获取基础数据
				Device.getInstance().init(context);
				Device.getInstance().getBatteryLevelInfo();
				MemoryMonitorManager.getInstance().init(sContext);

				long curtime = System.currentTimeMillis();
				// Start time is recorded as epoch milliseconds converted to a decimal string, so
				// the String overload is used.
				Rum.sharedInstance().make_rum_pair("start_time",curtime+"");
				Rum.sharedInstance().make_rum_pair("transid", InitData.getInstances().getmTransid());
				Rum.sharedInstance().make_rum_pair("device_id", InitData.getInstances().getmUnisdkDeviceId());
				Rum.sharedInstance().make_rum_pair("model",Build.MODEL);
				Rum.sharedInstance().make_rum_pair("os_type", "android");
				Rum.sharedInstance().make_rum_pair("cpu_corenum", Device.getInstance().getNumberOfCPUCores());
				Rum.sharedInstance().make_rum_pair("system_version",Build.VERSION.RELEASE);
				Rum.sharedInstance().make_rum_pair("cpu_type",Device.getInstance().getCPUType());
				// The frequency is divided by 1024 before recording; for example 2048000 becomes
				// 2000.
				Rum.sharedInstance().make_rum_pair("cpu_freq",Device.getInstance().getCPUFreqKHz()/1024);
				Rum.sharedInstance().make_rum_pair("screen_resolution",Device.getInstance().getScreenResolution());
				Rum.sharedInstance().make_rum_pair("ram_size",Device.getInstance().getTotalMemory());
				// Booleans are turned into 1 or 0 so the int overload records them as numbers.
				Rum.sharedInstance().make_rum_pair("is_root",Device.getInstance().isRooted()?1:0);
				Rum.sharedInstance().make_rum_pair("is_emulator", EmulatorDetector.detect(context)?1:0);
				Rum.sharedInstance().make_rum_pair("open_gl", Device.getInstance().getGlVersion());
				Rum.sharedInstance().make_rum_pair("gpu_type",Device.getInstance().getGlRenderer());
				Rum.sharedInstance().make_rum_pair("rom_all",Device.getInstance().getTotalSize());
				Rum.sharedInstance().make_rum_pair("mfr",Build.MANUFACTURER);
				Rum.sharedInstance().make_rum_pair("brand",Build.BRAND);
				Rum.sharedInstance().make_rum_pair("cpu",Device.getInstance().getPlatform());
				// gpu, open_gl and gl_version are all given the same getGlVersion value, and
				// gpu_type and gl_renderer both get getGlRenderer.
				Rum.sharedInstance().make_rum_pair("gpu", Device.getInstance().getGlVersion());
				Rum.sharedInstance().make_rum_pair("cpu_vendor",Device.getInstance().getCpuHardware());
				Rum.sharedInstance().make_rum_pair("base_version",Device.getInstance().getBaseVersion());
				Rum.sharedInstance().make_rum_pair("unisdk_version",Device.getInstance().getChannelVersion());
    			// SDK_INT is wrapped with String.valueOf, so it is stored through the String
    			// overload rather than the int one.
    			Rum.sharedInstance().make_rum_pair("android_sdk",String.valueOf(Build.VERSION.SDK_INT));
				Rum.sharedInstance().make_rum_pair("with_sd_card",Device.getInstance().isContainSD());
				Rum.sharedInstance().make_rum_pair("cpu_abi",Build.CPU_ABI);
				Rum.sharedInstance().make_rum_pair("cpu_abi2",Build.CPU_ABI2);
				Rum.sharedInstance().make_rum_pair("gl_renderer",Device.getInstance().getGlRenderer());
				Rum.sharedInstance().make_rum_pair("gl_vendor",Device.getInstance().getGlVendor());
				Rum.sharedInstance().make_rum_pair("gl_version",Device.getInstance().getGlVersion());
				Rum.sharedInstance().make_rum_pair("imei",InitData.getInstances().getmImei());
				Rum.sharedInstance().make_rum_pair("board",Build.BOARD);
				Rum.sharedInstance().make_rum_pair("system_rom",RomNameUtil.getRomName());
				// The collector version is a fixed literal, not read from the device.
				Rum.sharedInstance().make_rum_pair("rum_version", "1.3.0");
				Rum.sharedInstance().make_rum_pair("bundle_id", Device.getInstance().getBundleIdentifier());
				Rum.sharedInstance().make_rum_pair("channel", Device.getInstance().getChannel());

				// 进行一些其他的基础数据采集
				CommonDataProxy.getInstance().start();

				// 初始化RUM上传
				RumUploadProxy.getInstance().init(sUploadDirAbsolutePath);
				// Upload is set up and then started at once in the same thread.
				RumUploadProxy.getInstance().upload();
				// Schedules a debug dump about 10 seconds (10000 ms) after initialization ends.
				getRumRuntimeState2File(10000);
				LogUtil.i("RUM","Rum [init_rum] config data=" + ConfigProxy.getInstance().getConfigData().toString());
			}
		}).start();
		return true;
	}

	/**
	 * 制造rum原始数据
	 * 
	 * @param key
	 * @param value
	 */
	public void make_rum_pair(String key, int value) {
		// The pair is logged before the key check, so empty keys still show in the log.
		// TextUtils.isEmpty is true for both null and "", and either one drops the pair without
		// error. Every make_rum_pair overload follows this same pattern.
		LogUtil.i("RUM", "Rum [make_rum_pair] key=" + key + ", value=" + value);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSrcDataJson(key, value);
	}

	/**
	 * 制造rum原始数据
	 * 
	 * @param key
	 * @param value
	 */
	public void make_rum_pair(String key, long value) {
		LogUtil.i("RUM", "Rum [make_rum_pair] key=" + key + ", value=" + value);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSrcDataJson(key, value);
	}

	/**
	 * 制造rum原始数据
	 *
	 * @param key
	 * @param value
	 */
	public void make_rum_pair(String key, double value) {
		LogUtil.i("RUM", "Rum [make_rum_pair] key=" + key + ", value=" + value);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSrcDataJson(key, value);
	}

	/**
	 * 制造rum原始数据
	 *
	 * @param key
	 * @param value
	 */
	public void make_rum_pair(String key, float value) {
		LogUtil.i("RUM", "Rum [make_rum_pair] key=" + key + ", value=" + value);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSrcDataJson(key, value);
	}

	/**
	 * 制造rum原始数据
	 * 
	 * @param key
	 * @param value
	 */
	public void make_rum_pair(String key, String value) {
		LogUtil.i("RUM", "Rum [make_rum_pair] key=" + key + ", value=" + value);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSrcDataJson(key, value);
	}

	/**
	 * 制造rum原始数据
	 * 
	 * @param key
	 * @param value
	 */
	public void make_rum_pair(String key, Object value) {
		// Java picks this overload for any argument whose static type matches no other overload,
		// such as a boxed Integer variable or a JSONObject.
		LogUtil.i("RUM", "Rum [make_rum_pair] key=" + key + ", value=" + value);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSrcDataJson(key, value);

	}

	/**
	 * 制造场景数据
	 * 
	 * @param key
	 * @param value
	 */
	public void make_scene_pair(String key, String value) {
		LogUtil.i("RUM", "Rum [make_scene_pair] key=" + key + ", value="
				+ value);
		// Unlike make_rum_pair, each scene overload marks its invocation in CheckResult even when
		// the key is then rejected. None of them checks the epi flag.
		CheckResult.getInstance().setMakeScenePairInvokeState(1);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSceneDataJson(key, value);
	}

	/**
	 * 制造场景数据
	 * 
	 * @param key
	 * @param value
	 */
	public void make_scene_pair(String key, int value) {
		LogUtil.i("RUM", "Rum [make_scene_pair] key=" + key + ", value="
				+ value);
		CheckResult.getInstance().setMakeScenePairInvokeState(1);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSceneDataJson(key, value);
	}

	/**
	 * 制造场景数据
	 * 
	 * @param key
	 * @param value
	 */
	public void make_scene_pair(String key, long value) {
		LogUtil.i("RUM", "Rum [make_scene_pair] key=" + key + ", value="
				+ value);
		CheckResult.getInstance().setMakeScenePairInvokeState(1);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSceneDataJson(key, value);
	}

	/**
	 * 制造场景数据
	 * 
	 * @param key
	 * @param value
	 */
	public void make_scene_pair(String key, double value) {
		LogUtil.i("RUM", "Rum [make_scene_pair] key=" + key + ", value=" + value);
		CheckResult.getInstance().setMakeScenePairInvokeState(1);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSceneDataJson(key, value);
	}

	/**
	 * 制造场景数据
	 * 
	 * @param key
	 * @param value
	 */
	public void make_scene_pair(String key, float value) {
		LogUtil.i("RUM", "Rum [make_scene_pair] key=" + key + ", value=" + value);
		CheckResult.getInstance().setMakeScenePairInvokeState(1);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSceneDataJson(key, value);
	}

	/**
	 * 制造场景数据
	 * 
	 * @param key
	 * @param value
	 */
	public void make_scene_pair(String key, Object value) {
		LogUtil.i("RUM", "Rum [make_scene_pair] key=" + key + ", value=" + value);
		CheckResult.getInstance().setMakeScenePairInvokeState(1);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SrcData.getInstance().addToSceneDataJson(key, value);
	}

	/**
	 * 进入场景
	 * 
	 * @param scene
	 */
	public void enter_scene(String scene) {
		LogUtil.i("RUM", "Rum [enter_scene] scene=" + scene);
		CheckResult.getInstance().setEnterSceneInvokeState(1);
		// The config is read on every call, so changing the flag affects the next scene call. Only
		// enter_scene also passes the scene to the native layer.
		if (ConfigProxy.getInstance().getConfigData().isEpiEnabled()) {
			ScenesProxy.getInstance().enterScene(scene);
			RumNativeInterface.getInstance().setScene(scene);// 设置至jni
		} else {
			LogUtil.i("RUM", "Rum [enter_scene] isEpiEnabled="+ ConfigProxy.getInstance().getConfigData().isEpiEnabled());
		}
	}

	/**
	 * 场景加载完成
	 * 
	 * @param scene
	 */
	public void loaded_scene(String scene) {
		LogUtil.i("RUM", "Rum [loaded_scene] scene=" + scene);
		CheckResult.getInstance().setLoadedSceneInvokeState(1);
		if (ConfigProxy.getInstance().getConfigData().isEpiEnabled()) {
			ScenesProxy.getInstance().loadedScene(scene);
		} else {
			LogUtil.i("RUM", "Rum [loaded_scene] isEpiEnabled="+ ConfigProxy.getInstance().getConfigData().isEpiEnabled());
		}
	}

	/**
	 * 离开场景
	 * 
	 * @param scene
	 */
	public void leave_scene(String scene) {
		LogUtil.i("RUM", "Rum [leave_scene] scene=" + scene);
		CheckResult.getInstance().setLeaveSceneInvokeState(1);
		if (ConfigProxy.getInstance().getConfigData().isEpiEnabled()) {
			ScenesProxy.getInstance().leaveScene(scene);
		} else {
			LogUtil.i("RUM", "Rum [leave_scene] isEpiEnabled="+ ConfigProxy.getInstance().getConfigData().isEpiEnabled());
		}
	}

	/**
	 * 以Toast显示调用状态
	 */
	public void showRumRuntimeState(Context context) {
		Log.i(TAG, "LogUtil [showInvokeState] start");
		// Toast needs a thread with a Looper, so call this from the UI thread.
		Toast.makeText(context,
				CheckResult.getInstance().getInvokeState(),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 标记正常退出
	 */
	public void setNormalExit() {
		CheckNormalExitManager.getInstance().setNormalExit();
	}

	/**
	 * Returns whether lifecycle registration succeeded, but init_rum ignores the result. The
	 * callback is added before any request is sent, and one args object is reused with methodId
	 * overwritten for each request.
	 */
	private boolean initAppLifecycle(Context context) {
		LogUtil.i("RUM", "CrashHunterProxy [initAppLifecycle] start");
		final String service_key = "crashhunter";
		final String service_fun_key = "applicationLifecycle";
		final String key = "methodId";
		JSONObject args = new JSONObject();

		ModulesManager.getInst().addModuleCallback(service_key, service_fun_key, new ModulesCallback(){
			@Override
			public void extendFuncCallback(String moduleName, String funcName, String result) {
				LogUtil.d("test applicationLifecycle extendFuncCallback:" + result);
				try {
					JSONObject data = new JSONObject(result);
					// optString returns "" for a missing key, so no case matches and the message
					// is ignored; unknown method ids are ignored the same way.
					String methodId = data.optString(key);
					switch (methodId) {
						case "app_foreground":
							boolean foreground = data.optBoolean("foreground");
							CheckNormalExitManager.getInstance().isAppForeground(foreground);
							MemoryMonitorManager.getInstance().isAppForeground(foreground);
							break;
						case "life_model":
							// A missing life_model_int gives 0, which matches no case, so nothing
							// happens.
							int state = data.optInt("life_model_int");
							// 1:create 2:start 3:stop 4:destroy
							switch (state) {
								case 1:
									CheckNormalExitManager.getInstance().onActivityCreate();
									MemoryMonitorManager.getInstance().onActivityCreate();
									break;
								case 2:
									CheckNormalExitManager.getInstance().onActivityStart();
									MemoryMonitorManager.getInstance().onActivityStart();
									break;
								case 3:
									CheckNormalExitManager.getInstance().onActivityStop();
									MemoryMonitorManager.getInstance().onActivityStop();
									break;
								case 4:
									CheckNormalExitManager.getInstance().onActivityDestroy();
									MemoryMonitorManager.getInstance().onActivityDestroy();
									break;
							}
							break;
					}
				} catch (Exception e) {
					// A malformed or null result is swallowed here and lifecycle state is left as
					// it was.
					e.printStackTrace();
				}
			}
		});

		// This try is separate, so a JSONException here does not skip the is_register query that
		// follows.
		try {
			args.put(key, "start_listen");
			ModulesManager.getInst().extendFunc(service_key, service_fun_key, args.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			args.put(key, "is_register");
			String rr_isRegiter = ModulesManager.getInst().extendFunc(service_key, service_fun_key, args.toString());
			LogUtil.d("applicationLifecycle sync res:" + rr_isRegiter);
			// parseBoolean is true only for "true", ignoring case. null or any other reply counts
			// as not registered and triggers register_system.
			boolean register = Boolean.parseBoolean(rr_isRegiter);
			LogUtil.i("RUM", "CrashHunterProxy [initAppLifecycle] check result by application create:" + rr_isRegiter);
			if (!register){
				args.put(key, "register_system");
				// register_system uses the overload that also passes the context, unlike the two
				// earlier requests.
				String rr_register = ModulesManager.getInst().extendFunc(service_key, service_fun_key, args.toString(), context);
				register = Boolean.parseBoolean(rr_register);
			}
			LogUtil.i("RUM", "CrashHunterProxy [initAppLifecycle] check result by it self create:" + register);
			return register;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void getRumRuntimeState2File(final long delayTime) {
		Log.i(TAG, "LogUtil [getInvokeState] start");

		String state = Environment.getExternalStorageState();
		// Returns early only when storage is both unmounted and removable. Non-removable storage
		// that reports unmounted still goes on to getExternalFilesDir, and returns if it has none.
		if (!Environment.MEDIA_MOUNTED.equals(state) && Environment.isExternalStorageRemovable()) {
			return;
		}

		if (sContext != null && !mLog2File){
			// The state is captured now, so the file gets the state as of this call, not as of the
			// later write. When called from init_rum, that is the state at the end of the init
			// thread.
			final String result = CheckResult.getInstance().getInvokeState();

			File externalFilesDir = sContext.getExternalFilesDir(null);
			// Returning here happens before mLog2File is set, so later calls can still try.
			if (externalFilesDir == null) {
				return;
			}
			mLog2File = true;
			// The path is <external files>/ntUniSDK/base/rum_debug_log.
			String rumLogFilePath = externalFilesDir
					.getAbsolutePath()
					+ File.separator
					+ "ntUniSDK"
					+ File.separator
					+ "base"
					+ File.separator + "rum_debug_log";
			Log.i(TAG, "LogUtil [getInvokeState] rumLogFilePath = " + rumLogFilePath);
			final File rumLogFile = new File(rumLogFilePath);
			// A dump happens only if the debug file already exists; creating that file turns the
			// feature on.
			if (rumLogFile.exists()){
				Log.i(TAG, "LogUtil [getInvokeState] exist rumLogFile");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// If the sleep is interrupted, the exception is logged and the write
							// still goes ahead.
							if (delayTime > 0)
								Thread.sleep(delayTime);
						} catch (Exception e) {
							Log.i(TAG, "LogUtil [getInvokeState] Exception="+ e.toString());
							e.printStackTrace();
						}
						Util.str2File(result, rumLogFile.getParentFile().getAbsolutePath(), "rum_debug_log", true);
						// The flag is cleared only after the write, so calls made during the delay
						// are skipped.
						mLog2File = false;
					}
				}).start();
			}else{
				mLog2File = false;
			}
		}
	}

}
