package com.sdk.plugins;

/**
 * Receives every SDK event for the game: one of SDKPatch's codes and its payload ("" when there is
 * none).
 */
public interface SDKCallback {
	void callBack(int code, String data);
}
