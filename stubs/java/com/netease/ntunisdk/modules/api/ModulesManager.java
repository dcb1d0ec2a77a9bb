package com.netease.ntunisdk.modules.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the modules manager (outside code, in stubs/). Its one module is crashhunter's
 * applicationLifecycle: "is_register" answers whether it watches the Application's activities,
 * "register_system" (with a context) makes it watch them, and "start_listen" makes it send each
 * lifecycle event to the callbacks added for it: {"methodId":"life_model","life_model_int":N}
 * (1 created, 2 started, 3 stopped, 4 destroyed), and {"methodId":"app_foreground",
 * "foreground":B} when the first activity starts and when the last one stops.
 */
public class ModulesManager {
	private static final String TAG = "ModulesStub";
	private static final String MODULE = "crashhunter";
	private static final String FUNC = "applicationLifecycle";
	private static ModulesManager sInst;

	private final List<ModulesCallback> mCallbacks = new ArrayList<ModulesCallback>();
	private Context mContext;
	private Application mRegistered;
	private boolean mListening;
	private int mStarted;

	public static synchronized ModulesManager getInst()
	{
		if (sInst == null) {
			sInst = new ModulesManager();
		}
		return sInst;
	}

	public synchronized void init(Context context)
	{
		mContext = context.getApplicationContext();
	}

	public synchronized void addModuleCallback(String module, String func, ModulesCallback callback)
	{
		if (MODULE.equals(module) && FUNC.equals(func)) {
			mCallbacks.add(callback);
		}
	}

	public String extendFunc(String module, String func, String json)
	{
		return extendFunc(module, func, json, null);
	}

	public synchronized String extendFunc(String module, String func, String json, Context context)
	{
		if (!MODULE.equals(module) || !FUNC.equals(func)) {
			Log.w(TAG, "no module " + module + "." + func);
			return null;
		}
		String methodId;
		try {
			methodId = new JSONObject(json).optString("methodId");
		} catch (JSONException e) {
			return null;
		}
		if ("is_register".equals(methodId)) {
			return String.valueOf(mRegistered != null);
		} else if ("start_listen".equals(methodId)) {
			mListening = true;
			return "true";
		} else if ("register_system".equals(methodId)) {
			register(context != null ? context : mContext);
			return "true";
		}
		return "false";
	}

	/** Registered from a running activity, that activity counts as started. */
	private void register(Context context)
	{
		Application application = (Application) context.getApplicationContext();
		if (mRegistered == application) {
			return;
		}
		mRegistered = application;
		mStarted = context instanceof Activity ? 1 : 0;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityCreated(Activity activity, Bundle bundle) { lifeModel(1); }

			@Override
			public void onActivityStarted(Activity activity)
			{
				if (mStarted++ == 0) {
					foreground(true);
				}
				lifeModel(2);
			}

			@Override
			public void onActivityStopped(Activity activity)
			{
				lifeModel(3);
				if (mStarted > 0 && --mStarted == 0) {
					foreground(false);
				}
			}

			@Override public void onActivityDestroyed(Activity activity) { lifeModel(4); }
			@Override public void onActivityResumed(Activity activity) {}
			@Override public void onActivityPaused(Activity activity) {}
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
		});
	}

	private void lifeModel(int state)
	{
		send("{\"methodId\":\"life_model\",\"life_model_int\":" + state + "}");
	}

	private void foreground(boolean foreground)
	{
		send("{\"methodId\":\"app_foreground\",\"foreground\":" + foreground + "}");
	}

	private void send(String result)
	{
		List<ModulesCallback> callbacks;
		synchronized (this) {
			if (!mListening) {
				return;
			}
			callbacks = new ArrayList<ModulesCallback>(mCallbacks);
		}
		for (ModulesCallback callback : callbacks) {
			callback.extendFuncCallback(MODULE, FUNC, result);
		}
	}
}
