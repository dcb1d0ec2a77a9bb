/*
 * Tests the exit check that RUM's init reports. A previous run that stopped in the background,
 * recorded before init, must show up in the last-exit fields of the base data. Pausing, stopping
 * and restarting the activity then rewrites foreground and life model in rum_exit_check, and
 * plugin calls are routed by module and method name.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.rum.Rum;
import com.netease.rum.plugin.scene.ScenesProxy;
import com.netease.rum.plugin.unknowcrash.CheckNormalExitManager;
import com.netease.rum.srcData.SrcData;

import org.json.JSONObject;
import org.junit.Test;

public class RumExitTest extends RumTestBase {
	@Test
	public void exitCheckLifecycleMemoryAndPlugins() throws Exception
	{
		// Records a previous run that ended in the background after a stop (life model 3), which
		// initRum must then report as a last exit that was not normal.
		CheckNormalExitManager lastLaunch = CheckNormalExitManager.getInstance();
		lastLaunch.init(app);
		lastLaunch.isAppForeground(false);
		lastLaunch.onActivityStop();
		JSONObject base = initRum();
		assertEquals(0, base.getInt("last_exit_normal"));
		assertEquals(0, base.getInt("last_foreground"));
		assertEquals(3, base.getInt("last_life_model"));
		assertTrue(base.getLong("memory_peak") >= base.getLong("memory_last"));

		SharedPreferences exit = app.getSharedPreferences("rum_exit_check", Context.MODE_PRIVATE);
		// Overwriting memory_last with -1 shows whether stopping refreshes the memory figure in
		// the source data.
		Rum.sharedInstance().make_rum_pair("memory_last", -1);
		controller.pause().stop();
		assertEquals(0, exit.getInt("foreground", -1));
		assertEquals(3, exit.getInt("life_model", 0));
		assertNotEquals(-1, new JSONObject(SrcData.getInstance().getSrcDataJson()).getLong("memory_last"));
		controller.start();
		assertEquals(1, exit.getInt("foreground", -1));
		assertEquals(2, exit.getInt("life_model", 0));

		assertEquals(1, exit.getInt("running", 0));
		Rum.sharedInstance().setNormalExit();
		assertEquals(0, exit.getInt("running", 1));
		// running is set back to 1 so the plugin route can be seen to clear it; an unknown module
		// or method must leave it unchanged.
		exit.edit().putInt("running", 1).commit();
		RUM.getInstance().InvokePlugin("unknown", "setNormalExit", "");
		RUM.getInstance().InvokePlugin("unknowcrash", "unknown", "");
		assertEquals(1, exit.getInt("running", 0));
		RUM.getInstance().InvokePlugin("unknowcrash", "setNormalExit", "");
		assertEquals(0, exit.getInt("running", 1));

		RUM.getInstance().InvokePlugin("scene", "enterScene", "x");
		RUM.getInstance().InvokePlugin("scene", "leaveScene", "x");
		assertEquals("x", ScenesProxy.getInstance().takeScenes().getJSONObject(0).getString("name"));
	}
}
