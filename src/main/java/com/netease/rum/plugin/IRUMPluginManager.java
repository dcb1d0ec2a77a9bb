/*
 * Dispatches calls by name to one of four plugin singletons, chosen in getPlugin, and uses
 * reflection to find a public method. rum_invoke_plugin first looks for an overload that takes one
 * String. It falls back to a no-argument overload only when that lookup fails. Any lookup failure,
 * or exception in the call itself, is logged and swallowed, so callers never see one.
 */
package com.netease.rum.plugin;

import com.netease.rum.plugin.common.CommonDataProxy;
import com.netease.rum.plugin.memory.MemoryMonitorManager;
import com.netease.rum.plugin.scene.ScenesProxy;
import com.netease.rum.plugin.unknowcrash.CheckNormalExitManager;
import com.netease.rum.util.LogUtil;

/**
 * 插件管理: calls a public method of a plugin by name, with the parameter where it takes one String
 * and without where it takes none.
 */
public class IRUMPluginManager {
	private static IRUMPluginManager sInstance;

	public static synchronized IRUMPluginManager sharedPluginManagerInstance() {
		if (sInstance == null) {
			sInstance = new IRUMPluginManager();
		}
		return sInstance;
	}

	public void rum_invoke_plugin(String name, String method, String parameter) {
		LogUtil.i("RUM", "IRUMPluginManager [rum_invoke_plugin] " + name + "." + method + "(" + parameter + ")");
		Object plugin = getPlugin(name);
		if (plugin == null) {
			LogUtil.i("RUM", "IRUMPluginManager [rum_invoke_plugin] unknown plugin " + name);
			return;
		}
		try {
			try {
				// getMethod finds only public methods, and exceptions thrown inside the plugin
				// arrive wrapped in InvocationTargetException and are logged below.
				plugin.getClass().getMethod(method, String.class).invoke(plugin, parameter);
			} catch (NoSuchMethodException e) {
				// Example: ("memory", "sample", "x") finds no sample(String), so sample() runs and
				// "x" is ignored. A method that takes other types, such as boolean or Context,
				// fails both lookups and is only logged.
				plugin.getClass().getMethod(method).invoke(plugin);
			}
		} catch (Exception e) {
			LogUtil.i("RUM", "IRUMPluginManager [rum_invoke_plugin] " + name + "." + method + " failed: " + e);
		}
	}

	private static Object getPlugin(String name) {
		if ("memory".equals(name)) {
			return MemoryMonitorManager.getInstance();
		} else if ("unknowcrash".equals(name)) {
			return CheckNormalExitManager.getInstance();
		} else if ("scene".equals(name)) {
			return ScenesProxy.getInstance();
		} else if ("common".equals(name)) {
			return CommonDataProxy.getInstance();
		}
		// Unknown names, and null, give null; the caller logs this and returns.
		return null;
	}
}
