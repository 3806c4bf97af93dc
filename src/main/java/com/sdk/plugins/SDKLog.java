/*
 * Static helpers that write messages to Android's Log at debug, error, info, warning or verbose
 * level under one fixed tag.
 */
package com.sdk.plugins;

import android.util.Log;

public class SDKLog {
	private static final String TAG = "KOFSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

}
