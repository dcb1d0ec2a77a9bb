/*
 * Base for the RUM tests. Before each test, it starts an HTTP server on the port of upload_url in
 * src/main/assets/rum_config.json, with a fresh folder to receive into, and then launches
 * MainActivity. After each test the server stops. Subclasses call initRum, read the nth received
 * upload with upload(n), and may stop and restart the server to test failed uploads.
 */
package com.netease.messiah;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.RumServer;

/** Launches MainActivity with the RUM server stand-in listening where rum_config.json points. */
@RunWith(RobolectricTestRunner.class)
public abstract class RumTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected final Application app = RuntimeEnvironment.getApplication();
	protected ActivityController<MainActivity> controller;
	protected HttpServer server;
	private File received;

	@Before
	public void launchWithServer() throws Exception
	{
		received = folder.newFolder("server");
		startServer();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void stopServer()
	{
		// stop(0) closes the server at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	protected void startServer() throws Exception
	{
		String config = new String(Files.readAllBytes(Paths.get("src/main/assets/rum_config.json")), "UTF-8");
		server = RumServer.start(new URL(new JSONObject(config).getString("upload_url")).getPort(), received);
	}

	/** Waits for the server's nth upload. */
	protected JSONObject upload(int n) throws Exception
	{
		File file = new File(received, "upload_" + n + ".json");
		// Retries every 50 ms until the file parses, so a half-written file counts as not yet
		// there. After 201 attempts, about 10 s, the last parse error is rethrown.
		for (int i = 0; ; i++) {
			try {
				return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			} catch (Exception e) {
				if (i == 200) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	/** InitRUM, and the base pairs of the upload that it makes. */
	protected JSONObject initRum() throws Exception
	{
		// The first InitRUM must succeed, and its upload is the first one the server receives.
		assertTrue(RUM.getInstance().InitRUM());
		return upload(1).getJSONObject("base");
	}
}
