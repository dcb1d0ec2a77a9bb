/*
 * Passes a scene name to the native nativeSetScene in the Game library, which the static block
 * loads when the class is first used.
 */
package com.netease.rum.rumNative;

/**
 * 与native交互: hands the scene to the engine.
 */
public class RumNativeInterface {
	private static RumNativeInterface sInstance;

	static {
		System.loadLibrary("Game");
	}

	public static synchronized RumNativeInterface getInstance() {
		if (sInstance == null) {
			sInstance = new RumNativeInterface();
		}
		return sInstance;
	}

	public void setScene(String scene) {
		nativeSetScene(scene);
	}

	private native void nativeSetScene(String scene);
}
