/*
 * Samples memory use and passes the latest value and the highest value so far. Samples are taken
 * on lifecycle callbacks and, while running, by a daemon timer every PERIOD_MS. isAppForeground
 * and onActivityDestroy start and stop the timer, and starting does nothing when a timer already
 * runs. sample and the timer methods lock this instance, so timer ticks and callbacks never
 * interleave updates to mPeak.
 */
package com.netease.rum.plugin.memory;

import android.content.Context;
import android.os.Debug;

import com.netease.rum.Rum;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 内存监控: memory in use (Java heap used plus native heap allocated, KB) as memory_last and
 * memory_peak; sampled at lifecycle events, and every few seconds while the app is in front.
 */
public class MemoryMonitorManager {
	private static final long PERIOD_MS = 5000;
	private static MemoryMonitorManager sInstance;
	private Timer mTimer;
	private long mPeak;

	public static synchronized MemoryMonitorManager getInstance() {
		if (sInstance == null) {
			sInstance = new MemoryMonitorManager();
		}
		return sInstance;
	}

	/**
	 * Called from the running game, so the app is in front.
	 */
	public void init(Context context) {
		sample();
		startSampling();
	}

	public void isAppForeground(boolean foreground) {
		if (foreground) {
			startSampling();
		} else {
			stopSampling();
		}
	}

	public void onActivityCreate() {
		sample();
	}

	public void onActivityStart() {
		sample();
	}

	public void onActivityStop() {
		sample();
	}

	public void onActivityDestroy() {
		stopSampling();
	}

	public synchronized void sample() {
		Runtime runtime = Runtime.getRuntime();
		// Java heap in use (total minus free) plus the allocated native heap, in bytes, divided by
		// 1024: 20,971,520 + 10,485,760 bytes gives 30720 KB.
		long used = (runtime.totalMemory() - runtime.freeMemory() + Debug.getNativeHeapAllocatedSize()) / 1024;
		// mPeak starts at 0, only grows, and lasts as long as the instance.
		mPeak = Math.max(mPeak, used);
		Rum.sharedInstance().make_rum_pair("memory_last", used);
		Rum.sharedInstance().make_rum_pair("memory_peak", mPeak);
	}

	private synchronized void startSampling() {
		if (mTimer != null) {
			return;
		}
		mTimer = new Timer("rum-memory", true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sample();
			}
		}, PERIOD_MS, PERIOD_MS);
	}

	private synchronized void stopSampling() {
		if (mTimer != null) {
			mTimer.cancel();
			// Cleared so that the next startSampling creates a new Timer, because a cancelled
			// Timer cannot be scheduled again.
			mTimer = null;
		}
	}
}
