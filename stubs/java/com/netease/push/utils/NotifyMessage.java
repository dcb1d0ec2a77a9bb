package com.netease.push.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the push client's message (outside code, in stubs/): the message that an intent's
 * extras carry, as the notification tap or the foreground hand-over puts it there. An intent
 * carries one where it has the extra "reqid".
 */
public class NotifyMessage {
	private static final String[] KEYS = {"title", "msg", "passjsonstring", "reqid", "ext"};
	private final String[] mValues;

	public NotifyMessage(String title, String msg, String passJsonString, String reqid, String ext)
	{
		mValues = new String[] {title, msg, passJsonString, reqid, ext};
	}

	public static NotifyMessage getFrom(Activity activity)
	{
		return getFrom(activity.getIntent());
	}

	public static NotifyMessage getFrom(Intent intent)
	{
		if (intent == null || !intent.hasExtra("reqid")) {
			return null;
		}
		return new NotifyMessage(intent.getStringExtra("title"), intent.getStringExtra("msg"),
				intent.getStringExtra("passjsonstring"), intent.getStringExtra("reqid"), intent.getStringExtra("ext"));
	}

	public Intent putTo(Intent intent)
	{
		for (int i = 0; i < KEYS.length; i++) {
			intent.putExtra(KEYS[i], mValues[i]);
		}
		return intent;
	}

	public String getTitle() { return mValues[0]; }

	public String getMsg() { return mValues[1]; }

	public String getPassJsonString() { return mValues[2]; }

	public String getReqid() { return mValues[3]; }

	public String getExt() { return mValues[4]; }

	@Override
	public String toString()
	{
		return "NotifyMessage{title=" + getTitle() + ", msg=" + getMsg() + ", reqid=" + getReqid() + "}";
	}
}
