/*
 * Starts three services in a fixed order when the activity is created, and hands every later
 * intent delivered to this running activity to the Push singleton.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The start: sets RUM, Push and Record going. RUM comes first, as its static block loads Game.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new RUM(this).initialize();
		new Push(this).initialize();
		new Record(this).initialize();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Push.getInstance().onNewIntent(intent);
	}
}
