/*
 * Robolectric tests of the Push bridge as MainActivity's launch initialises it. They cover the
 * device token, messages that arrive in the launch intent or a new intent, and local alarms
 * scheduled through the shadowed AlarmManager and fired by hand. They also cover repeat rules, the
 * constant helpers and notification settings. Push keeps its state in statics, so DevId and
 * NotifyMsg are cleared before each test. The push_stub preferences are read to see the click
 * counters and the bound account.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Push's jobs, through the Push that MainActivity sets up. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pushPrefs = app.getSharedPreferences("push_stub", Context.MODE_PRIVATE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void forgetLastLaunch()
	{
		// Without this, a token or message left over from an earlier test would satisfy the
		// asserts of the next one.
		Push.DevId = null;
		Push.NotifyMsg = null;
	}

	/**
	 * Builds an intent with every extra a push message carries. The reqid extra is what marks an
	 * intent as a message, and each test uses its own reqid to tell launches apart.
	 */
	private static Intent message(String reqid)
	{
		return new Intent(Intent.ACTION_MAIN).putExtra("title", "Title").putExtra("msg", "Body")
				.putExtra("passjsonstring", "{}").putExtra("reqid", reqid).putExtra("ext", "x");
	}

	@Test
	public void initializeHandsTheTokenToNative()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Push.DevId != null && !Push.DevId.isEmpty());
		assertEquals(Push.DevId, Push.getPushDevId());
		assertEquals("", Push.getNotification());
	}

	@Test
	public void initializeFailsWithoutInternet()
	{
		// Clearing the requested permissions removes INTERNET from the package info, which must
		// make initialisation fail and leave the token empty.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("", Push.getPushDevId());
	}

	@Test
	public void messagesFromLaunchAndNewIntentAreKeptAndClicked() throws Exception
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, message("r1")).setup();
		JSONObject json = new JSONObject(Push.getNotification());
		assertEquals("Title", json.getString("title"));
		assertEquals("Body", json.getString("msg"));
		assertEquals("{}", json.getString("passjsonstring"));
		assertEquals("r1", json.getString("reqid"));
		assertEquals("x", json.getString("ext"));
		// A handled message counts one click under click_ followed by its reqid, and a message
		// through onNewIntent replaces the stored one.
		assertEquals(1, pushPrefs.getInt("click_r1", 0));

		controller.newIntent(message("r2"));
		assertEquals("r2", new JSONObject(Push.getNotification()).getString("reqid"));
		assertEquals(1, pushPrefs.getInt("click_r2", 0));
	}

	@Test
	public void alarmFiresInTheBackgroundAndItsTapReachesTheGame() throws Exception
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Push.newAlarm("a1", "Tip", "Title", "Ticker"));
		assertTrue(Push.setAlarmTime("a1", 8, 30, 0, "p1"));
		// The time is read before setOnceLater so that the expected trigger time brackets the
		// call; the 1000 ms tolerance absorbs the time in between.
		long now = System.currentTimeMillis();
		assertTrue(Push.setOnceLater("a1", 60));
		assertTrue(Push.startAlarm("a1"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(now + 60000, alarm.triggerAtTime, 1000);

		// Pausing and stopping puts the app in the background, so the fired alarm posts a
		// notification instead of starting the launch activity directly.
		controller.pause().stop();
		// Sending the PendingIntent by hand does what AlarmManager would do at the trigger time,
		// and idling the main looper delivers the broadcast to the receiver.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// The tap is replayed by passing the notification's saved launch intent as a new intent.
		// The message carries the title, the tip as msg and the push id as reqid.
		controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		JSONObject json = new JSONObject(Push.getNotification());
		assertEquals("Title", json.getString("title"));
		assertEquals("Tip", json.getString("msg"));
		assertEquals("p1", json.getString("reqid"));

		assertTrue(Push.removeAlarm("a1"));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(Push.removeAlarm("a1"));
		assertFalse(Push.startAlarm("unknown"));
	}

	@Test
	public void repeatsLandOnTheNextRightDay()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		// The target is exactly one day from now, to the second, so the first match of each repeat
		// rule is tomorrow at the current time of day.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 1);
		next.set(Calendar.MILLISECOND, 0);
		// Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday; index 0
		// is unused.
		String[] weekDays = {"", "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
		int day = next.get(Calendar.DAY_OF_MONTH);
		String[] ids = {"week", "month", "back"};
		for (String id : ids) {
			assertTrue(Push.newAlarm(id, "Tip", "Title", "Ticker"));
			assertTrue(Push.setAlarmTime(id, next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE), next.get(Calendar.SECOND), id));
		}
		assertTrue(Push.setWeekRepeat("week", Push.getWeekConstant(weekDays[next.get(Calendar.DAY_OF_WEEK)])));
		assertTrue(Push.setMonthRepeat("month", Push.getMonthDay(day)));
		// Counting back works like this: with a 30-day month and tomorrow the 12th, 30 - 12 + 1 =
		// 19, and day 19 counted back from the 30th lands on the 12th.
		assertTrue(Push.setMonthRepeatBackwards("back", Push.getMonthDay(next.getActualMaximum(Calendar.DAY_OF_MONTH) - day + 1)));
		for (String id : ids) {
			assertTrue(Push.startAlarm(id));
		}
		assertEquals(3, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);
		}
		// Zero selects no weekday and is refused.
		assertFalse(Push.setWeekRepeat("week", 0));
	}

	@Test
	public void constantsAndSettings()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		// Weekdays are bits starting with Monday as 1, so Wednesday is 4 and the five workdays
		// together are 1+2+4+8+16 = 31; an unknown name gives -1.
		assertEquals(4, Push.getWeekConstant("WEDNESDAY"));
		assertEquals(31, Push.getWeekConstant("WORKDAY"));
		assertEquals(-1, Push.getWeekConstant("someday"));
		assertEquals(1, Push.getMonthDay(1));
		// Days 2..4 set bits 1, 2 and 3, which gives 2 + 4 + 8 = 14.
		assertEquals(0b1110, Push.getMonthDayRange(2, 4));
		assertFalse(Push.getSdkVersion().isEmpty());

		Push.bindAccount("player", false, false);
		assertEquals("player", pushPrefs.getString("account", null));
		assertTrue(Push.checkNotifySetting());
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		assertFalse(Push.checkNotifySetting());
		Push.goToNotificationSetting();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
		assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}
}
