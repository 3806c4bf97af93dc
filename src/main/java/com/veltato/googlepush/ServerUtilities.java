package com.veltato.googlepush;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMRegistrar;
import com.veltato.googlecloud.R;

import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;

/**
 * The push server's requests. Each waits for the server: call them off the UI thread. The server's
 * URL is the setting veltato.PushServerUrl in the manifest's meta-data.
 */
public final class ServerUtilities {

	private ServerUtilities() {
	}

	/**
	 * Tells the push server of this device's registration id, language and device id.
	 */
	public static boolean register(Context context, String regId) {
		CommonUtilities.displayMessage(context, context.getString(R.string.server_registering));
		CommonUtilities utilities = CommonUtilities.getInstance();
		boolean done = post(context, "register", "regid", regId,
				"device_id", utilities.getDevice_Id(), "language", utilities.getLanguage());
		if (done) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
		CommonUtilities.displayMessage(context, context.getString(
				done ? R.string.server_registered : R.string.server_register_error));
		return done;
	}

	public static void unregister(Context context, String regId) {
		boolean done = post(context, "unregister", "regid", regId);
		if (done) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
		CommonUtilities.displayMessage(context, context.getString(
				done ? R.string.server_unregistered : R.string.server_unregister_error));
	}

	/**
	 * Tells the push server which user signed in on this device.
	 */
	public static boolean registerWithUserId(Context context, String regId, String userId) {
		return post(context, "user", "regid", regId, "user_id", userId);
	}

	/**
	 * True when the server answers status 0.
	 */
	private static boolean post(Context context, String path, String... fields) {
		try {
			String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("veltato.PushServerUrl");
			String answer = new Brasaria_Go_Http(context).Get_HttpString(url + path,
					Brasaria_Go_Http.form(fields), false, true, null, 0);
			CommonUtilities.push_log("push server " + path + ": " + answer);
			return answer != null && new JSONObject(answer).optInt("status", -1) == 0;
		} catch (Exception e) {
			CommonUtilities.push_log("push server " + path + " failed: " + e);
			return false;
		}
	}
}
