/*
 * Exposes a real-user-monitoring SDK and its plugin manager to native code through a published
 * instance. The static block loads the "Game" library when the class is first initialized, so
 * NativeRegisterClass in initialize() can bind. Every other method forwards directly to the SDK's
 * shared instance with no local state except the activity.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.netease.rum.Rum;
import com.netease.rum.plugin.IRUMPluginManager;

public class RUM {
	private static final String TAG = "Messiah RUM";
	
	/**
	 * Only stores the activity; initialize() must run before getInstance() returns this object.
	 */
	public RUM(Activity activity) 
	{
		mActivity = activity;
	}
	
	public static RUM getInstance()
	{
    	if(instance == null){
    		Log.e(TAG, "instance is null");
    	}
    	
    	return instance; 
	}
	
	public void initialize() 
	{
		instance = this;
		
		NativeRegisterClass();
	}
	
	/**
	 * Passes the stored activity to the SDK and returns its result.
	 */
	public boolean InitRUM()
	{
		return Rum.sharedInstance().init_rum(mActivity);
	}

	/**
	 * One overload per value type, so native code can pick the SDK call by signature.
	 */
	public void MakeRUMPair(String key, int val)
	{
		Rum.sharedInstance().make_rum_pair(key, val);
	}

	public void MakeRUMPair(String key, long val)
	{
		Rum.sharedInstance().make_rum_pair(key, val);
	}

	public void MakeRUMPair(String key, float val)
	{
		Rum.sharedInstance().make_rum_pair(key, val);
	}

	public void MakeRUMPair(String key, String val)
	{
		Rum.sharedInstance().make_rum_pair(key, val);
	}

	public void MakeRUMPair(String key, double val)
	{
		Rum.sharedInstance().make_rum_pair(key, val);
	}
	
	/**
	 * The three scene calls forward the name unchanged; the SDK receives them in whatever order
	 * native code calls them.
	 */
	public void EnterScene(String name)
	{
		Rum.sharedInstance().enter_scene(name);
	}

	public void LoadedScene(String name)
	{
		Rum.sharedInstance().loaded_scene(name);
	}

	public void LeaveScene(String name)
	{
		Rum.sharedInstance().leave_scene(name);
	}

	public void MakeScenePair(String key, int val)
	{
		Rum.sharedInstance().make_scene_pair(key, val);
	}

	public void MakeScenePair(String key, long val)
	{
		Rum.sharedInstance().make_scene_pair(key, val);
	}

	public void MakeScenePair(String key, float val)
	{
		Rum.sharedInstance().make_scene_pair(key, val);
	}

	public void MakeScenePair(String key, String val)
	{
		Rum.sharedInstance().make_scene_pair(key, val);
	}
	
	public void MakeScenePair(String key, double val)
	{
		Rum.sharedInstance().make_scene_pair(key, val);
	}
	
	public void InvokePlugin(String name, String method, String parameter)
	{
		IRUMPluginManager.sharedPluginManagerInstance().rum_invoke_plugin(name, method, parameter);
	}
	
	public static native void NativeRegisterClass();
	
	public static RUM instance = null;
	
    /**
     * Runs before any method of this class, so the native methods are available.
     */
    static 
    {  
    	System.loadLibrary("Game");
    }

	private Activity mActivity;
}
