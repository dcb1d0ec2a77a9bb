package com.netease.messiah;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.rum.Rum;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RumStateTest extends RumTestBase {
	@Test
	public void runtimeStateShowsAndGoesToAnExistingDebugLog() throws Exception
	{
		initRum();
		Rum.sharedInstance().showRumRuntimeState(app);
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast.contains("init_rum: called"));
		assertTrue(toast.contains("enter_scene: not called"));

		File log = new File(app.getExternalFilesDir(null), "ntUniSDK/base/rum_debug_log");
		Rum.sharedInstance().getRumRuntimeState2File(0);
		assertFalse(log.exists());
		log.getParentFile().mkdirs();
		log.createNewFile();
		Rum.sharedInstance().getRumRuntimeState2File(0);
		for (int i = 0; i < 300 && log.length() == 0; i++) {
			Thread.sleep(50);
		}
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("init_rum: called"));
	}
}
