/*
 * Everything runs on the device with no push server: init succeeds only when the app's manifest
 * requests INTERNET, and the token, bound account and click counts are kept only in local
 * SharedPreferences, so nothing is delivered or reported remotely.
 */
package com.netease.pushclient;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the push client (outside code, in stubs/). There is no push server: the device side
 * is done for real. The token is made once and kept in SharedPreferences "push_stub"; a click is
 * counted there under "click_" + reqid. bindAccount keeps the account bound to the token under
 * "account": is_release releases the binding; a bound account is replaced only with
 * is_need_resynch.
 */
public class PushManager {
	private static final String TAG = "PushStub";
	static final String PREFS = "push_stub";

	private static Context sContext;
	private static Application sListened;
	private static int sStartedActivities;

	public interface PushManagerCallback {
		void onInitSuccess();

		void onInitFailed(String errorMsg);
	}

	public static void init(Context context, PushManagerCallback callback)
	{
		sContext = context.getApplicationContext();
		try {
			String[] requested = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requested != null && Arrays.asList(requested).contains(Manifest.permission.INTERNET)) {
				callback.onInitSuccess();
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "package not found", e);
		}
		callback.onInitFailed("the app does not request " + Manifest.permission.INTERNET);
	}

	static Context getContext()
	{
		return sContext;
	}

	static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void startService()
	{
		SharedPreferences prefs = prefs(sContext);
		if (!prefs.contains("token")) {
			prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
		}
	}

	public static String getToken()
	{
		return sContext == null ? null : prefs(sContext).getString("token", null);
	}

	public static void applicationLifeListen(Application application)
	{
		if (sListened == application) {
			return;
		}
		sListened = application;
		sStartedActivities = 0;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityStarted(Activity activity) { sStartedActivities++; }
			@Override public void onActivityStopped(Activity activity) { sStartedActivities = Math.max(0, sStartedActivities - 1); }
			@Override public void onActivityCreated(Activity activity, Bundle bundle) {}
			@Override public void onActivityResumed(Activity activity) {}
			@Override public void onActivityPaused(Activity activity) {}
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
			@Override public void onActivityDestroyed(Activity activity) {}
		});
	}

	static boolean isAppForeground()
	{
		return sStartedActivities > 0;
	}

	public static void autoClickReport(Context context, Intent intent)
	{
		NotifyMessage message = NotifyMessage.getFrom(intent);
		if (message == null) {
			return;
		}
		SharedPreferences prefs = prefs(context);
		String key = "click_" + message.getReqid();
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
		Log.i(TAG, "click reported: reqid=" + message.getReqid());
	}

	public static String getSdkVersion()
	{
		// A fixed string here, where a real SDK reports its own version.
		return "1.0.0-stub";
	}

	public static void bindAccount(String account, boolean is_need_resynch, boolean is_release)
	{
		SharedPreferences prefs = prefs(sContext);
		if (is_release) {
			prefs.edit().remove("account").apply();
		} else if (is_need_resynch || !prefs.contains("account")) {
			prefs.edit().putString("account", account).apply();
		}
		Log.i(TAG, "bound account: " + prefs.getString("account", null) + " to token " + getToken());
	}

	public static boolean checkNotifySetting()
	{
		return ((NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
	}

	public static void goToNotificationSetting()
	{
		sContext.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
				.putExtra(Settings.EXTRA_APP_PACKAGE, sContext.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
