/*
 * Robolectric tests that set MainActivity up and then drive the Record singleton that the launch
 * leaves behind. They cover recorder setup on the shadowed MediaRecorder, playback volume,
 * playback completion and a missing file. The private fields mRecorder and mPlayer are read by
 * reflection to reach their shadows, and each test gets a fresh temporary folder for its audio
 * paths.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The start, and Record's jobs through the instance that the start made. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Setting up the activity is what creates the Record singleton, so getInstance is read only
	 * after setup.
	 */
	private Record launch()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		return Record.getInstance();
	}

	private static Object field(Record record, String name) throws Exception
	{
		Field field = Record.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(record);
	}

	/** Plays a one-second file at half volume; the media info is the host's part. */
	private void play(Record record) throws Exception
	{
		// Without a media info provider, the shadow player has no duration for the data source. A
		// duration of 1000 ms with no preparation delay lets the completion test end playback by
		// idling 1500 ms.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		record.playNativeRecording(folder.newFile("voice.amr").getPath(), 0.5f);
	}

	@Test
	public void startCreatesAndInitializesTheBridges()
	{
		// The earlier static instances are captured so that the check proves setup made new
		// objects, not just that the old ones are still there.
		Object[] before = {RUM.instance, Push.instance, Record.instance};
		Robolectric.buildActivity(MainActivity.class).setup();
		Object[] after = {RUM.getInstance(), Push.getInstance(), Record.getInstance()};
		for (int i = 0; i < after.length; i++) {
			assertTrue(after[i] != null && after[i] != before[i]);
		}
	}

	@Test
	public void recordingSetsTheRecorderUpAndEnds() throws Exception
	{
		Record record = launch();
		String path = new File(folder.getRoot(), "voice.amr").getPath();
		play(record);
		assertTrue(record.isPlaying());

		// Starting a recording must stop any playback first, which the isPlaying check right after
		// it confirms.
		assertTrue(record.startNativeRecording(path));
		assertFalse(record.isPlaying());
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(record, "mRecorder"));
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
		assertEquals(path, recorder.getOutputPath());
		assertEquals(60 * 1000, recorder.getMaxDuration());
		assertTrue(record.isNativeRecording());
		float amplitude = record.getAmplitude();
		// Only the range is asserted, since nothing here sets the shadow recorder's raw amplitude.
		assertTrue(amplitude >= 0 && amplitude <= 1);

		record.endNativeRecording();
		assertFalse(record.isNativeRecording());
	}

	@Test
	public void playbackPlaysAtTheVolumeAndStopsAtTheEnd() throws Exception
	{
		Record record = launch();
		play(record);
		MediaPlayer player = (MediaPlayer) field(record, "mPlayer");
		assertTrue(record.isPlaying());
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);

		// Idling past the 1000 ms duration lets the shadow player complete, and completion must
		// clear the playing state.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertFalse(record.isPlaying());

		// A path with no file behind it must leave the player stopped rather than throw.
		record.playNativeRecording(new File(folder.getRoot(), "missing.amr").getPath(), 1f);
		assertFalse(record.isPlaying());
	}
}
