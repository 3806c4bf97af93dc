/*
 * Collects device facts into one JSON string. The constructor stores the telephony, connectivity,
 * Wi-Fi and activity services and the content resolver in static fields. getDeviceDetail then
 * passes them to private static helpers, each of which builds one field. Because the fields are
 * static, every instance uses the services of the most recently constructed one. The token belongs
 * to each instance and stays empty until setDeviceToken is called.
 */
package com.sdk.plugins;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MystiqueDevice {
	private static TelephonyManager tm;
	private static ActivityManager am;
	private static ConnectivityManager cm;
	private static WifiManager wm;
	private static ContentResolver cr;
	private String token = "";

	public MystiqueDevice(Context context) {
		tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		cr = context.getContentResolver();
	}

	public String getDeviceDetail() {
		JSONObject phoneDetail = new JSONObject();
		try {
			phoneDetail.put("model", Build.MODEL);
			phoneDetail.put("device_id",getAndroidId(cr));
			phoneDetail.put("mac", getMacAddress(wm));
			phoneDetail.put("network", getNetworkState(cm));
			phoneDetail.put("os_version", Build.VERSION.RELEASE);
			phoneDetail.put("system_name", "android");
			phoneDetail.put("sdk_version", Build.VERSION.SDK_INT);
			phoneDetail.put("brand", Build.BRAND);
			phoneDetail.put("imei", getIMEI(tm));
			// getLineNumber always returns an empty string, so phone_num is always empty.
			phoneDetail.put("phone_num", getLineNumber(tm));
			phoneDetail.put("total_memory", getTotalMemory(am));
			phoneDetail.put("device_token",token);

		} catch (JSONException e) {
			// The JSONException is only printed, so the returned string holds whichever keys were
			// put before the failure.
			e.printStackTrace();
		}
		return phoneDetail.toString();
	}

	private static String getIMEI(TelephonyManager tm) {
		String IMEI = "";
		try {
			// A device with no telephony radio gets an empty IMEI without any lookup. Any
			// exception thrown by the lookup also yields an empty string.
			if (isTablet()) {
				IMEI = "";
			} else {
				IMEI = tm.getDeviceId();
			}
		} catch (Exception exception) {
			IMEI = "";
		}
		return IMEI;
	}

	/**
	 * PHONE_TYPE_NONE means no telephony radio.
	 */
	private static boolean isTablet() {
		// This uses the static tm field, not getIMEI's parameter; both hold the same manager once
		// the constructor has run.
		return tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
	}

	private static String getAndroidId(ContentResolver cr) {
		return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
	}

	private static String getLineNumber(TelephonyManager tm) {
		return "";
	}

	private static int get_SimState(TelephonyManager tm) {
		return tm.getSimState();
	}

	private static String getNetworkState(ConnectivityManager cm) {
		// A connected network that is neither Wi-Fi nor mobile keeps this NO_NET value. A null
		// manager returns null instead.
		String state = "NO_NET";
		if (cm == null) {
			state = null;
		} else {
			NetworkInfo newInfo = cm.getActiveNetworkInfo();
			if ((newInfo == null) || (!newInfo.isConnected())) {
				state = "NO_NET";
			} else if (newInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				state = "WIFI";
			} else if (newInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				state = "GPRS";
			}
		}
		return state;
	}

	/**
	 * 
	 * 获取android当前可用最大内存
	 * 
	 */
	private static long getTotalMemory(ActivityManager am) {
		// Only the first line of /proc/meminfo, MemTotal, is read, so the result is total memory
		// in kB.
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String memTotalLine = null;
		long initial_memory = 0;

		BufferedReader reader = null;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			reader = new BufferedReader(
					fileReader, 8);
			String line = reader.readLine();
			if (line != null) {
				memTotalLine = line;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Takes the text between the colon and the first 'k', so "MemTotal:  2048000 kB" becomes
		// "2048000" and parses to 2048000.
		int begin = memTotalLine.indexOf(':');
		int end = memTotalLine.indexOf('k');
		memTotalLine = memTotalLine.substring(begin + 1, end).trim();

		initial_memory = Integer.parseInt(memTotalLine);
		return initial_memory;
	}

	public static String getMacAddress(WifiManager wm) {
		String str = "";
		// The result is empty only when there is no connection info; otherwise it is whatever
		// address the platform reports.
		WifiInfo wifiInfo = wm.getConnectionInfo();
		if (wifiInfo != null) {
			str = wifiInfo.getMacAddress();
		}
		return str;
	}

	public String getDeviceID() {
		// This is the same Android ID that getDeviceDetail puts under device_id.
		return getAndroidId(cr);
	}
	
	public void setDeviceToken(String token) {
		this.token = token;
	}
}
