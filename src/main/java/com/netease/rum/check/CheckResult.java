/*
 * Keeps an int state for each RUM API and turns the states into a text report. Each setter writes
 * one fixed slot, and that slot's index matches the API's position in APIS. Reordering APIS
 * therefore means changing the setters too.
 */
package com.netease.rum.check;

/**
 * 接口调用状态: which RUM APIs have been called (1), as a readable report.
 */
public class CheckResult {
	private static final String[] APIS = {"init_rum", "make_scene_pair", "enter_scene", "loaded_scene", "leave_scene"};
	private static CheckResult sInstance;
	private final int[] mStates = new int[APIS.length];

	public static synchronized CheckResult getInstance() {
		if (sInstance == null) {
			sInstance = new CheckResult();
		}
		return sInstance;
	}

	public void setInitRumInvokeState(int state) {
		mStates[0] = state;
	}

	public void setMakeScenePairInvokeState(int state) {
		mStates[1] = state;
	}

	public void setEnterSceneInvokeState(int state) {
		mStates[2] = state;
	}

	public void setLoadedSceneInvokeState(int state) {
		mStates[3] = state;
	}

	public void setLeaveSceneInvokeState(int state) {
		mStates[4] = state;
	}

	/**
	 * A line per API with its state.
	 */
	public String getInvokeState() {
		StringBuilder report = new StringBuilder("RUM invoke state:\n");
		for (int i = 0; i < APIS.length; i++) {
			// Only the value 1 counts as called, so the initial 0 or any other number reports "not
			// called"; example line: "enter_scene: called".
			report.append(APIS[i]).append(": ").append(mStates[i] == 1 ? "called" : "not called").append('\n');
		}
		return report.toString();
	}
}
