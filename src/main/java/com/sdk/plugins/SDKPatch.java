/*
 * Passes SDK results to the game. Each static report method sends one fixed event code, from 0 to
 * 15, together with a payload string to the SDKCallback held in sdkCallback, and uses an empty
 * string when there is no payload. The three native methods are bound to native code, and SDK uses
 * setFBUrl to hand app link targets across.
 */
package com.sdk.plugins;

public class SDKPatch {
	public final static int SDK_INIT_SUCCESS = 0;
	public final static int SDK_INIT_FAIL = 1;
	public final static int SDK_LOGIN_SUCCESS = 2;
	public final static int SDK_LOGIN_FAIL = 3;
	public final static int SDK_LOGIN_CANCEL = 4;
	public final static int SDK_LOGOUT_SUCCESS = 5;
	public final static int SDK_LOGOUT_FAIL = 6;
	public final static int SDK_LOGOUT_CANCEL = 7;
	public final static int SDK_CHARGE_SUCCESS = 8;
	public final static int SDK_CHARGE_FAIL = 9;
	public final static int SDK_CHARGE_CANCEL = 10;
	public final static int SDK_SHARE_SUCCESS = 11;
	public final static int SDK_SHARE_FAIL = 12;
	public final static int SDK_GET_FRIENDLIST_SUCCESS = 13;
	/**
	 * Defined next to the friend-list codes, and only getGameFriendListSuccess sends it.
	 */
	public final static int SDK_GET_GAMEFRIENDLIST_SUCCESS = 14;
	public final static int SDK_GET_FRIENDLIST_FAILED = 15;
	
	/**
	 * Package-private and set by SDK.setCallbacker. Every report method dereferences it, so a
	 * report made before it is set throws NullPointerException.
	 */
	static SDKCallback sdkCallback;

	public static native String collectCrashInfo();

	public static native void callback(int code, String data);
	
	public static native void setFBUrl(String key, String url);

	public static void initSuccess() {
		sdkCallback.callBack(SDK_INIT_SUCCESS, "");
	}

	public static void initFail() {
		sdkCallback.callBack(SDK_INIT_FAIL, "");
	}

	public static void loginSuccess(String loginData) {
		sdkCallback.callBack(SDK_LOGIN_SUCCESS, loginData);
	}

	public static void loginFail() {
		sdkCallback.callBack(SDK_LOGIN_FAIL, "");
	}

	public static void loginCancel() {
		sdkCallback.callBack(SDK_LOGIN_CANCEL, "");
	}

	public static void logoutSuccess() {
		sdkCallback.callBack(SDK_LOGOUT_SUCCESS, "");
	}

	public static void logoutFail() {
		sdkCallback.callBack(SDK_LOGOUT_FAIL, "");
	}

	public static void chargeCancel() {
		sdkCallback.callBack(SDK_CHARGE_CANCEL, "");
	}

	public static void chargeSuccess(String data) {
		sdkCallback.callBack(SDK_CHARGE_SUCCESS, data);
	}

	public static void chargeFail() {
		sdkCallback.callBack(SDK_CHARGE_FAIL, "");
	}

	public static void shareSuccess() {
		sdkCallback.callBack(SDK_SHARE_SUCCESS, "");
	}

	public static void shareFail() {
		sdkCallback.callBack(SDK_SHARE_FAIL, "");
	}
	
	public static void getFriendListFailed() {
		sdkCallback.callBack(SDK_GET_FRIENDLIST_FAILED, "");
	}

	public static void getFriendListSuccess(String data) {
		sdkCallback.callBack(SDK_GET_FRIENDLIST_SUCCESS, data);
	}

	public static void getGameFriendListSuccess(String data) {
		sdkCallback.callBack(SDK_GET_GAMEFRIENDLIST_SUCCESS, data);
	}
}
