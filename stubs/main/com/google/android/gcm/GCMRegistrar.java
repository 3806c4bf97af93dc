/*
 * Stand-in for GCM's client library (com.google.android.gcm.GCMRegistrar), which no package
 * registry serves, together with the push service it talks to: the registration id and the
 * registered-on-server flag are kept on the device, and a registration is answered at once with a
 * new id, sent to the app's push intent service as GCM would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {
	static final String TAG = "GCMRegistrar";
	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * GCM needs Android 2.2 or newer.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * The app must declare its C2D_MESSAGE permission and a service that receives GCM's intents.
	 */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		findService(context);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).apply();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
	}

	/**
	 * The push service's answer, a new registration id, goes to the app's push intent service.
	 */
	public static void register(Context context, String... senderIds) {
		Log.i(TAG, "registering sender " + senderIds[0]);
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setClassName(context, findService(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, "APA91" + UUID.randomUUID().toString().replace("-", ""));
		context.startService(intent);
	}

	/**
	 * The stand-in holds no receiver or retry of its own to release.
	 */
	public static void onDestroy(Context context) {
		Log.i(TAG, "onDestroy");
	}

	private static String findService(Context context) {
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK).setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		if (services.isEmpty()) {
			throw new IllegalStateException("No service receives " + INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		}
		return services.get(0).serviceInfo.name;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
