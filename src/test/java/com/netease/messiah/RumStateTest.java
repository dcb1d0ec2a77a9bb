/*
 * Tests the runtime state report. After init, it is shown as a toast listing called and not-called
 * entries. It is written to the debug log only when that file already exists under the external
 * files folder.
 */
package com.netease.messiah;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.netease.rum.Rum;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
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

		// Storage that is neither mounted nor removable, with no files folder: nothing to write to.
		String state = Environment.getExternalStorageState();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		// This must return without writing while storage is unavailable; the state is restored
		// before the next call.
		Rum.sharedInstance().getRumRuntimeState2File(0);
		ShadowEnvironment.setExternalStorageState(state);

		File log = new File(app.getExternalFilesDir(null), "ntUniSDK/base/rum_debug_log");
		Rum.sharedInstance().getRumRuntimeState2File(0);
		assertFalse(log.exists());
		log.getParentFile().mkdirs();
		log.createNewFile();
		Rum.sharedInstance().getRumRuntimeState2File(0);
		// The file is filled asynchronously, so the test polls every 50 ms for up to 15 s until
		// content appears.
		for (int i = 0; i < 300 && log.length() == 0; i++) {
			Thread.sleep(50);
		}
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("init_rum: called"));
	}
}
