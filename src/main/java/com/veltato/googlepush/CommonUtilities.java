package com.veltato.googlepush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * What the push code shares: the device id and language that the push server is told, the ids of
 * the notifications, and the display broadcast that GoogleSDK listens to.
 */
public class CommonUtilities {
	private static final String TAG = "GooglePush";
	static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";

	private static CommonUtilities mInstance = new CommonUtilities();

	private String device_Id = "";
	private String language = "";
	private int num = 0;

	private CommonUtilities() {
	}

	public static CommonUtilities getInstance() {
		return mInstance;
	}

	public String getDevice_Id() {
		return device_Id;
	}

	public void setDevice_Id(String device_Id) {
		this.device_Id = device_Id;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * A new notification id at each call, so that notifications stack.
	 */
	public synchronized int getNum() {
		return ++num;
	}

	public static void push_log(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Shows a message through the broadcast that GoogleSDK registers for.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
