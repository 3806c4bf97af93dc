/*
 * Lazily creates one shared Wrapper whose m_app_activity lets static helpers reach Android
 * services. They report phone or pad from the display's width-to-height ratio and start or cancel
 * vibration. m_app_activity must be assigned before any static method runs, since every one of
 * them calls through it.
 */
package com.telnovo.kof;

import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import org.cocos2dx.lua.AppActivity;

public class Wrapper {
	
	public AppActivity			m_app_activity;

	static private Wrapper		_instance = null;

	/**
	 * These codes are what getDeviceType returns to its caller.
	 */
	private static final int 	ANDROID_PHONE 	= 5;
	private static final int 	ANDROID_PAD 	= 6;
	
	static public Wrapper getInstance(){
		if(_instance == null)
		{
			_instance = new Wrapper();
		}
		return _instance;
	}
	
	// Wide screens (aspect ratio above 1.5) count as phones, the rest as pads
	public static int getDeviceType(){
		Log.d("kof.jni", "getDeviceType");
		int device_type;
		WindowManager wm = (WindowManager) getInstance().m_app_activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double x = dm.widthPixels;
		double y = dm.heightPixels;
		Log.i("kof.jni","width = " + x);
		Log.i("kof.jni","height= " + y);
		Log.i("kof.jni","x / y =" + (x/y));
		// For example, 1920x1080 gives about 1.78, so phone. 2048x1536 gives about 1.33, so pad.
		// Portrait sizes give a ratio below 1 and so always count as pad.
		if(x/y>1.5)
		{
			Log.i("kof.jni","is phone");
			device_type = ANDROID_PHONE;
		}
		else
		{
			Log.i("kof.jni","is pad");
			device_type = ANDROID_PAD;
		}
		return device_type;
	}

	public static void vibrate(int vibrateTime){
		Vibrator vib = (Vibrator) getInstance().m_app_activity.getSystemService(AppActivity.VIBRATOR_SERVICE);
		// Vibrator.vibrate takes milliseconds; the int is widened to long.
		vib.vibrate(vibrateTime);
	}

	public static void cancelVibrate() {
		Vibrator vib = (Vibrator) getInstance().m_app_activity.getSystemService(AppActivity.VIBRATOR_SERVICE);
		vib.cancel();
	}
}
