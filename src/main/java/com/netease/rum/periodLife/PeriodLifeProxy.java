/*
 * Starts the periodic upload only once: later init calls return early while a timer exists. The
 * period is read from upload_period at the first init, so 60 gives 60000 ms, and later config
 * changes have no effect.
 */
package com.netease.rum.periodLife;

import com.netease.rum.config.ConfigProxy;
import com.netease.rum.upload.RumUploadProxy;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 周期性事件: one daemon timer that uploads every upload_period seconds.
 */
public class PeriodLifeProxy {
	private static PeriodLifeProxy sInstance;
	private Timer mTimer;

	public static synchronized PeriodLifeProxy getInstance() {
		if (sInstance == null) {
			sInstance = new PeriodLifeProxy();
		}
		return sInstance;
	}

	public synchronized void init() {
		if (mTimer != null) {
			return;
		}
		long period = ConfigProxy.getInstance().getConfigData().getUploadPeriod() * 1000;
		// A daemon timer, so it never keeps the process alive on its own; the first upload comes
		// one full period after init.
		mTimer = new Timer("rum-period", true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				RumUploadProxy.getInstance().upload();
			}
		}, period, period);
	}
}
