/*
 * Tests RUM initialisation end to end. A sticky battery broadcast and a shadowed wifi network feed
 * the base data of the first upload, and a second InitRUM is refused. Re-initialising InitData
 * keeps the device id but makes a new transaction id. Uploads made while the server is down stay
 * in the upload folder until the server is back.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import com.netease.rum.InitData;
import com.netease.rum.Rum;
import com.netease.rum.device.Device;
import com.netease.rum.upload.RumUploadProxy;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class RumInitTest extends RumTestBase {
	@Test
	public void initRumUploadsTheBaseDataAndRetriesWhileTheServerIsDown() throws Exception
	{
		// Level 40 on a scale of 80 is half charged, so the base data must read 50.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 80));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by reflection because network_type is expected to carry it.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		JSONObject base = initRum();
		assertFalse(RUM.getInstance().InitRUM());
		assertEquals(Build.MODEL, base.getString("model"));
		assertEquals("android", base.getString("os_type"));
		assertEquals("1.3.0", base.getString("rum_version"));
		assertEquals(app.getPackageName(), base.getString("bundle_id"));
		assertEquals("1.0.0", base.getString("bundle_version"));
		assertEquals("official", base.getString("channel"));
		assertEquals("1.0.0", base.getString("unisdk_version"));
		assertEquals("game", base.getString("app_name"));
		assertEquals(50, base.getInt("battery_level"));
		assertEquals("WIFI", base.getString("network_type"));
		// CPU frequency is reported as the kHz value divided by 1024, not 1000.
		assertEquals(Device.getInstance().getCPUFreqKHz() / 1024, base.getLong("cpu_freq"));
		assertEquals(InitData.getInstances().getmTransid(), base.getString("transid"));
		for (String key : new String[] {"device_id", "start_time", "screen_resolution", "wifi_rssi", "time_zone",
				"language", "rom_free", "memory_last", "memory_peak", "last_exit_normal", "system_rom"}) {
			assertTrue(key, base.has(key));
		}

		String deviceId = base.getString("device_id");
		InitData.getInstances().init(app);
		assertEquals(deviceId, InitData.getInstances().getmUnisdkDeviceId());
		assertNotEquals(base.getString("transid"), InitData.getInstances().getmTransid());

		// With the server stopped, the upload fails and leaves exactly one file waiting in the
		// folder. After the restart, the next upload call brings the server its second and third
		// uploads, and the folder is empty again.
		server.stop(0);
		RumUploadProxy.getInstance().upload();
		assertEquals(1, new File(Rum.sUploadDirAbsolutePath).list().length);
		startServer();
		RumUploadProxy.getInstance().upload();
		assertEquals(deviceId, upload(2).getJSONObject("base").getString("device_id"));
		upload(3);
		assertEquals(0, new File(Rum.sUploadDirAbsolutePath).list().length);
	}
}
