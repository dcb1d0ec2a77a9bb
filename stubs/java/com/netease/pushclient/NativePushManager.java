package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push client's local alarms (outside code, in stubs/). Each alarm is kept as JSON
 * in SharedPreferences "push_stub_alarms" under its id and scheduled with AlarmManager;
 * AlarmReceiver posts its message when it fires. How the arguments are read:
 * - setAlarmTime: hour 0..23, minute 0..59, second 0..59, the time of day of each fire; pushId
 *   becomes the message's reqid. With no repeat set, the alarm fires once, at the next such time.
 * - setWeekRepeat: weekday bits as Push.getWeekConstant gives them (Monday 1 .. Sunday 64).
 * - setMonthRepeat: PushConstants.MONTH_DAY bits; setMonthRepeatBackwards: the same bits counted
 *   back from the month's last day (day 1's bit is the last day, day 2's the one before).
 * - setOnceNew(month 1..12, day 1..31, minute 0..1439 of that day): once, on the next such date.
 * - setOnceLater(seconds, at least 1): once, that many seconds after the call.
 * - stopPush("yyyy-MM-dd HH:mm:ss", local time): no notification before then.
 * Each call gives false for an unknown id or a value it cannot use.
 */
public class NativePushManager {
	private static final String TAG = "PushStub";
	private static final String PREFS = "push_stub_alarms";

	public static boolean newAlarm(String alarmId, String alarmTip, String title, String ticker)
	{
		if (PushManager.getContext() == null || TextUtils.isEmpty(alarmId)) {
			return false;
		}
		try {
			return save(new JSONObject().put("id", alarmId).put("tip", alarmTip).put("title", title).put("ticker", ticker));
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean setAlarmTime(String alarmId, int hour, int minute, int second, String pushId)
	{
		JSONObject alarm = get(alarmId);
		if (alarm == null || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
			return false;
		}
		try {
			return save(alarm.put("time", hour * 3600 + minute * 60 + second).put("pushId", pushId));
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean setWeekRepeat(String alarmId, int weekDays)
	{
		return weekDays > 0 && weekDays < 128 && setRule(alarmId, "week", weekDays, 0);
	}

	public static boolean setMonthRepeat(String alarmId, int monthDays)
	{
		return monthDays != 0 && setRule(alarmId, "month", monthDays, 0);
	}

	public static boolean setMonthRepeatBackwards(String alarmId, int monthDays)
	{
		return monthDays != 0 && setRule(alarmId, "month_back", monthDays, 0);
	}

	public static boolean setOnceNew(String alarmId, int month, int day, int minute)
	{
		if (month < 1 || month > 12 || day < 1 || minute < 0 || minute >= 24 * 60) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		for (int year = c.get(Calendar.YEAR); year <= c.get(Calendar.YEAR) + 1; year++) {
			Calendar at = Calendar.getInstance();
			at.clear();
			at.set(year, month - 1, 1, minute / 60, minute % 60);
			if (day <= at.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				at.set(Calendar.DAY_OF_MONTH, day);
				if (at.getTimeInMillis() > now) {
					return setRule(alarmId, "once", 0, at.getTimeInMillis());
				}
			}
		}
		return false;
	}

	public static boolean setOnceLater(String alarmId, int seconds)
	{
		return seconds > 0 && setRule(alarmId, "once", 0, System.currentTimeMillis() + seconds * 1000L);
	}

	public static boolean startAlarm(String alarmId)
	{
		JSONObject alarm = get(alarmId);
		return alarm != null && schedule(PushManager.getContext(), alarm);
	}

	public static boolean stopPush(String time)
	{
		Context context = PushManager.getContext();
		if (context == null || time == null) {
			return false;
		}
		try {
			long until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
			PushManager.prefs(context).edit().putLong("stop_until", until).apply();
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	public static boolean removeAlarm(String alarmId)
	{
		if (get(alarmId) == null) {
			return false;
		}
		cancel(PushManager.getContext(), alarmId);
		return true;
	}

	public static boolean removeAllAlarms()
	{
		Context context = PushManager.getContext();
		if (context == null) {
			return false;
		}
		for (String alarmId : prefs(context).getAll().keySet()) {
			cancel(context, alarmId);
		}
		return true;
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static JSONObject get(String alarmId)
	{
		return PushManager.getContext() == null ? null : get(PushManager.getContext(), alarmId);
	}

	private static JSONObject get(Context context, String alarmId)
	{
		String json = alarmId == null ? null : prefs(context).getString(alarmId, null);
		try {
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	private static boolean save(JSONObject alarm)
	{
		prefs(PushManager.getContext()).edit().putString(alarm.optString("id"), alarm.toString()).apply();
		return true;
	}

	private static boolean setRule(String alarmId, String rule, int days, long at)
	{
		JSONObject alarm = get(alarmId);
		try {
			return alarm != null && save(alarm.put("rule", rule).put("days", days).put("at", at));
		} catch (JSONException e) {
			return false;
		}
	}

	private static PendingIntent pending(Context context, String alarmId)
	{
		Intent intent = new Intent(context, AlarmReceiver.class).putExtra("alarm_id", alarmId);
		return PendingIntent.getBroadcast(context, alarmId.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void cancel(Context context, String alarmId)
	{
		PendingIntent operation = pending(context, alarmId);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
		operation.cancel();
		prefs(context).edit().remove(alarmId).apply();
	}

	/** The first fire time after now, or -1 where there is none. */
	static long nextFire(JSONObject alarm, long now)
	{
		String rule = alarm.optString("rule");
		if (rule.equals("once")) {
			return alarm.optLong("at") > now ? alarm.optLong("at") : -1;
		}
		int time = alarm.optInt("time", -1);
		if (time < 0) {
			return -1;
		}
		int days = alarm.optInt("days");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), time / 3600, time / 60 % 60, time % 60);
		c.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 400; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			int bit = -1;
			if (rule.equals("week")) {
				bit = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			} else if (rule.equals("month")) {
				bit = c.get(Calendar.DAY_OF_MONTH) - 1;
			} else if (rule.equals("month_back")) {
				bit = c.getActualMaximum(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH);
			}
			if (c.getTimeInMillis() > now && (bit < 0 || (days >> bit & 1) == 1)) {
				return c.getTimeInMillis();
			}
		}
		return -1;
	}

	private static boolean schedule(Context context, JSONObject alarm)
	{
		long at = nextFire(alarm, System.currentTimeMillis());
		if (at < 0) {
			return false;
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = pending(context, alarm.optString("id"));
		if (Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms()) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, at, operation);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, at, operation);
		}
		Log.i(TAG, "alarm " + alarm.optString("id") + " at " + at);
		return true;
	}

	/** Posts a fired alarm's message, or hands it to the launch activity while the app is in front. */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Context app = context.getApplicationContext();
			JSONObject alarm = get(app, intent.getStringExtra("alarm_id"));
			if (alarm == null) {
				return;
			}
			if (System.currentTimeMillis() >= PushManager.prefs(app).getLong("stop_until", 0)) {
				show(app, alarm);
			}
			String rule = alarm.optString("rule");
			if (rule.equals("week") || rule.startsWith("month")) {
				schedule(app, alarm);
			}
		}

		private static void show(Context context, JSONObject alarm)
		{
			String alarmId = alarm.optString("id");
			Intent launch = new NotifyMessage(alarm.optString("title"), alarm.optString("tip"), "", alarm.optString("pushId"), "")
					.putTo(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
			if (PushManager.isAppForeground()) {
				context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			}
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, "push");
			} else {
				builder = new Notification.Builder(context);
			}
			manager.notify(alarmId.hashCode(), builder.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(alarm.optString("title")).setContentText(alarm.optString("tip"))
					.setTicker(alarm.optString("ticker")).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, alarmId.hashCode(), launch,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.build());
		}
	}
}
