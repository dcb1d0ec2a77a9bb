package com.netease.ntunisdk.modules.api;

/**
 * Stand-in for the modules manager's callback (outside code, in stubs/).
 */
public interface ModulesCallback {
	void extendFuncCallback(String moduleName, String funcName, String result);
}
