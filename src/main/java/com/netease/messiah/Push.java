/*
 * Bridges a push-notification SDK and on-device alarm scheduling to native game code through
 * static methods and native callbacks. The constructor registers the class with native code, and
 * initialize() then publishes the instance and starts the SDK asynchronously. On success the
 * service is started and the device token is reported through NativeOnRegistered; on failure it
 * reports false with an empty string. A notification carried by the launch intent or a later
 * intent is packed into JSON, cached in NotifyMsg and pushed to NativeOnPushNotification. The
 * alarm methods pass their arguments unchanged to NativePushManager, and getWeekConstant builds
 * the weekday bit masks they take.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Push {
	private static final String TAG = "Messiah Push";
	
	/**
	 * Only stores the activity and registers with native code; getInstance() keeps returning null
	 * until initialize() runs.
	 */
	public Push(Activity activity) 
	{
		m_activity = activity;
		
		NativeRegisterClass();
	}
	
	/**
	 * When initialize() has not run yet, this only logs and hands the caller null.
	 */
	public static Push getInstance()
	{
		Log.d(TAG, "getSocial");
		
		if(instance == null){
			Log.d(TAG, "instance is null");
		}
    	
    	return instance; 
	}
	
	public void initialize() 
	{
		// Set before the SDK starts, so the static getters and callbacks work with this instance.
		instance = this;

		// 启用Push service
		PushManager.init(m_activity, new PushManager.PushManagerCallback(){
			
			@Override
			public void onInitSuccess() 
			{
				Log.i(TAG, "onInitSuccess");

				PushManager.startService();
				PushManager.applicationLifeListen(m_activity.getApplication());
				
				// The token can still be null here; native code then gets success with an empty
				// id, and DevId stays unset so getPushDevId() asks the SDK again later.
				final String devId = PushManager.getToken();
				if (null != devId) 
				{
					DevId = devId;
					
					Log.d(TAG, "devId=" + devId);
					
					NativeOnRegistered(true, devId);
				} 
				else 
				{
					Log.d(TAG, "devId=null");
					
					NativeOnRegistered(true, "");
				}
			}
			
			@Override
			public void onInitFailed(String errorMsg)
			{
				Log.e(TAG, "onInitFailed:" + errorMsg);
				
				NativeOnRegistered(false, "");
			}
		});
		
		// 处理启动 Activity 时携带的推送消息
		NotifyMessage message = NotifyMessage.getFrom(m_activity);
		// Handles a notification that launched the activity, so a tap that cold-starts the app is
		// not lost.
		if (message != null)
		{
			onPushNotification(message);
		}

		// A failed click report is only logged, so initialization still completes.
		try
		{
			Log.i(TAG, "autoclick...start");
			PushManager.autoClickReport(m_activity, m_activity.getIntent());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "autoclickerror");
		}
	}
	
	/**
	 * Same handling as the launch intent, for notifications tapped while the activity already
	 * exists.
	 */
	public void onNewIntent(Intent intent)
	{
		NotifyMessage message = NotifyMessage.getFrom(intent);
		if (message != null) 
		{
			onPushNotification(message);
		}

		try 
		{
			Log.i(TAG, "autoclick...start");
			PushManager.autoClickReport(m_activity,intent);
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "autoclickerror");
		}
	}
	
	/**
	 * Returns the cached token if there is one, otherwise queries the SDK and caches a non-null
	 * result; callers get "" rather than null.
	 */
	public static String getPushDevId()
	{
		Log.d(TAG, "getPushDevId");
		
		if (DevId != null)
		{
			return DevId;
		}
		
		String devId = PushManager.getToken();
		if (null != devId) 
		{
			DevId = devId;
		} 
		else 
		{
			return "";
		}

		return devId;
	}
	
	/**
	 * Any JSONException aborts before NotifyMsg or native code is touched, so the previously
	 * cached message stays.
	 */
	private void onPushNotification(NotifyMessage message)
	{
		Log.d(TAG, "getmsg:" + message);
		
		Log.d(TAG, "new intent title: " + message.getTitle());
		Log.d(TAG, "msg: " + message.getMsg());
		Log.d(TAG, "passjsonstring:" + message.getPassJsonString());
		Log.d(TAG, "reqid: " + message.getReqid());
		Log.d(TAG, "ext: " + message.getExt());
		
		JSONObject json = new JSONObject();
		try 
		{
			json.put("title", message.getTitle());
			json.put("msg", message.getMsg());
			json.put("passjsonstring", message.getPassJsonString());
			json.put("reqid", message.getReqid());
			json.put("ext", message.getExt());
		} 
		catch (JSONException e) 
		{
			Log.e(TAG, "e: " + e);
			return;
		}
		
		// Cached so getNotification() can later return the most recent message; nothing clears it.
		NotifyMsg = json.toString();

		NativeOnPushNotification(NotifyMsg);
	}
	
	public static String getNotification() 
	{
		Log.d(TAG, "getNotification");
		
		return NotifyMsg == null ? "" : NotifyMsg;
	}
	
	public static String getSdkVersion()
	{
		Log.d(TAG, "getSdkVersion");
		
		return PushManager.getSdkVersion();
	}
    
	public static void bindAccount(String account, boolean is_need_resynch, boolean is_release)
	{
		PushManager.bindAccount(account, is_need_resynch, is_release);
	}
	
	public static boolean checkNotifySetting()
	{
		Log.d(TAG, "checkNotifySetting");
		
		return PushManager.checkNotifySetting();
	}
	
	public static void goToNotificationSetting()
	{
		Log.d(TAG, "goToNotificationSetting");
		
		PushManager.goToNotificationSetting();
	}
	
	// 本地闹铃接口，转发到 NativePushManager
	public static boolean newAlarm(String alarmId, String alarmTip, String title, String ticker)
	{
		return NativePushManager.newAlarm(alarmId, alarmTip, title, ticker);
	}
	
	public static boolean setAlarmTime(String alarmId, int hour, int minute, int second, String pushId)
	{
		return NativePushManager.setAlarmTime(alarmId, hour, minute, second, pushId);
	}
	
	public static boolean setWeekRepeat(String alarmId, int weekDays)
	{
		return NativePushManager.setWeekRepeat(alarmId, weekDays);
	}

	public static boolean setMonthRepeat(String alarmId, int monthDays)
	{
		return NativePushManager.setMonthRepeat(alarmId, monthDays);
	}

	public static boolean setMonthRepeatBackwards(String alarmId, int monthDays)
	{
		return NativePushManager.setMonthRepeatBackwards(alarmId, monthDays);
	}
	
	public static boolean setOnce(String alarmId, int month, int day, int minute)
	{
		return NativePushManager.setOnceNew(alarmId, month, day, minute);
	}
	
	public static boolean setOnceLater(String alarmId, int seconds)
	{
		return NativePushManager.setOnceLater(alarmId, seconds);
	}
	
	public static boolean startAlarm(String alarmId)
	{
		return NativePushManager.startAlarm(alarmId);
	}

	public static boolean stopPush(String time)
	{
		return NativePushManager.stopPush(time);
	}

	public static boolean removeAlarm(String alarmId)
	{
		return NativePushManager.removeAlarm(alarmId);
	}
	
	public static boolean removeAllAlarms()
	{
		return NativePushManager.removeAllAlarms();
	}

	/**
	 * Each weekday is its own bit: MONDAY 1 up to SUNDAY 64. WORKDAY 31 = 1+2+4+8+16 and WEEKEND
	 * 96 = 32+64, and EVERYDAY 127 sets all seven. The map is built on first call, and an unknown
	 * or null key returns -1.
	 */
	public static int getWeekConstant(String keyWeek)
	{
		if (WeekConstant == null)
		{
			WeekConstant = new HashMap<String, Integer>();
			
			WeekConstant.put("MONDAY", 1);
			WeekConstant.put("TUESDAY", 2);
			WeekConstant.put("WEDNESDAY", 4);
			WeekConstant.put("THURSDAY", 8);
			WeekConstant.put("FRIDAY", 16);
			WeekConstant.put("SATURDAY", 32);
			WeekConstant.put("SUNDAY", 64);
			
			WeekConstant.put("WORKDAY", 31);
			WeekConstant.put("WEEKEND", 96);
			
			WeekConstant.put("EVERYDAY", 127);
		}
		
		if (WeekConstant.containsKey(keyWeek))
		{
			return WeekConstant.get(keyWeek);
		}
		
		return -1;
	}

	public static int getMonthDay(int day)
	{
		return PushConstants.MONTH_DAY(day);
	}

	public static int getMonthDayRange(int monthDay1, int monthDay2)
	{
		return PushConstants.MONTH_DAY_RANGE(monthDay1, monthDay2);
	}
	
	/**
	 * Set by initialize(); null until then.
	 */
	public static Push instance = null;
	
	private Activity m_activity;
	/**
	 * Lazily filled by getWeekConstant().
	 */
	private static HashMap<String, Integer> WeekConstant;
	
	/**
	 * Last notification as a JSON string, or null if none has arrived.
	 */
	public static String NotifyMsg;
	/**
	 * Cached device token, filled only with non-null values.
	 */
	public static String DevId;

	/**
	 * Implemented in native code; these carry registration results and notifications to the game.
	 */
	public static native void NativeRegisterClass();
	public static native void NativeOnPushNotification(String json);
	public static native void NativeOnRegistered(boolean success, String devId);
}
