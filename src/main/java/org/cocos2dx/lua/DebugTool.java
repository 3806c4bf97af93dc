package org.cocos2dx.lua;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugTool {
	private static JSONObject debugInfo = new JSONObject();
	private static boolean midasRelease = true;

	public static boolean getMidasRelease() {
		return midasRelease;
	}

	public static String getDebugInfo(String key) {
		if (key == null || "".equals(key)) return "";
		return debugInfo.optString(key, "");
	}

	// "a=b&c=d&..."
	public static void setDebugInfo(String d) {
		// A null string is ignored, and so is a segment with no "=". A later pair overwrites an
		// earlier pair with the same key.
		// Once the release flag is cleared, nothing in this class sets it back.
		if (d != null) {
			String[] params = d.split("&");
			try {
				for (String pair : params) {
					String[] item = pair.split("=", -1);
					if (item.length < 2) continue;
					if ("midas_release".equals(item[0]) && "false".equals(item[1])) {
						midasRelease = false;
					}
					debugInfo.put(item[0], item[1]);
				}
				Log.d("DebugTool", "debugInfo: " + debugInfo.toString());

			} catch (JSONException e) {
				Log.e("DebugTool", "set debug info error");
				e.printStackTrace();
			}
		}
	}
}
