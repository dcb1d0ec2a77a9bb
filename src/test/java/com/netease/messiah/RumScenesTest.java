/*
 * Tests that custom pairs and scene records made after init travel with the next upload, in its
 * base and scenes. It also checks that scenes already sent are not sent again, and that scenes are
 * not recorded while the config's epi_enabled flag is off.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.rum.config.ConfigProxy;
import com.netease.rum.upload.RumUploadProxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RumScenesTest extends RumTestBase {
	@Test
	public void pairsAndScenesGoUpWithTheNextUploadOnce() throws Exception
	{
		initRum();
		RUM rum = RUM.getInstance();
		rum.MakeRUMPair("int", 1);
		rum.MakeRUMPair("long", 2L);
		rum.MakeRUMPair("float", 1.5f);
		rum.MakeRUMPair("double", 2.25);
		rum.MakeRUMPair("string", "s");
		// An empty key must be dropped rather than stored.
		rum.MakeRUMPair("", "dropped");
		rum.EnterScene("battle");
		rum.MakeScenePair("kills", 3);
		rum.LoadedScene("battle");
		// The pause makes the battle scene's stay time at least 20 ms longer than its load time.
		Thread.sleep(20);
		rum.LeaveScene("battle");
		// Scene a is entered and loaded but never left, and b is left without being loaded, so
		// three scenes are sent and the last one has no load time.
		rum.EnterScene("a");
		rum.EnterScene("b");
		rum.LoadedScene("a");
		rum.LeaveScene("b");
		RumUploadProxy.getInstance().upload();

		JSONObject upload = upload(2);
		JSONObject base = upload.getJSONObject("base");
		assertEquals(1, base.getInt("int"));
		assertEquals(2L, base.getLong("long"));
		assertEquals(1.5, base.getDouble("float"), 0);
		assertEquals(2.25, base.getDouble("double"), 0);
		assertEquals("s", base.getString("string"));
		assertFalse(base.has(""));
		JSONArray scenes = upload.getJSONArray("scenes");
		assertEquals(3, scenes.length());
		JSONObject battle = scenes.getJSONObject(0);
		assertEquals("battle", battle.getString("name"));
		assertTrue(battle.getLong("enter_time") <= upload.getLong("upload_time"));
		assertTrue(battle.getLong("load_time") >= 0);
		assertTrue(battle.getLong("stay_time") >= battle.getLong("load_time") + 20);
		assertEquals(3, battle.getJSONObject("pairs").getInt("kills"));
		assertEquals("a", scenes.getJSONObject(1).getString("name"));
		assertFalse(scenes.getJSONObject(2).has("load_time"));

		RumUploadProxy.getInstance().upload();
		assertEquals(0, upload(3).getJSONArray("scenes").length());

		ConfigProxy.getInstance().getConfigData().put("epi_enabled", false);
		rum.EnterScene("menu");
		rum.LeaveScene("menu");
		ConfigProxy.getInstance().getConfigData().put("epi_enabled", true);
		// This leave comes after the flag is back on, but menu was entered while the flag was off,
		// so nothing is sent.
		rum.LeaveScene("menu");
		RumUploadProxy.getInstance().upload();
		assertEquals(0, upload(4).getJSONArray("scenes").length());
	}
}
