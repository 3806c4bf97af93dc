package com.veltato.googlepush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.veltato.googlecloud.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton for GCM setup. onCreate must run first, since every other method uses
 * act.
 */
public class GoogleSDK {


	private static GoogleSDK google_sdk = new GoogleSDK();
	
	public Activity act;
    AsyncTask<Void, Void, Void> mRegisterTask;
    
    AsyncTask<Void, Void, Void> mRegisterUserTask;
    String regId;
    
    private GoogleSDK() {
    }
    
    public static GoogleSDK getInstance() {
		return google_sdk;
	}
    
    /**
     * Sends the stored GCM registration id to the server together with the "openid" value from
     * dataJson. Does nothing if the device has no registration id yet. Malformed JSON is only
     * printed and skips the server call.
     */
    public void registerWithUserId(final String dataJson){
    	// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(act);
		
		// Check if regid already presents
		
		if (regId.equals("")) {
			//ignore
		} else {
			mRegisterUserTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						JSONObject param = new JSONObject(dataJson);
						
						String user_id = param.optString("openid"); 
						ServerUtilities.registerWithUserId(act, regId, user_id);
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Cleared when the task finishes, so onDestroy only cancels a task that is
					// still running.
					mRegisterUserTask = null;
				}

			};
			mRegisterUserTask.execute(null, null, null);
		}
    	
    }

	/**
	 * Registers the display receiver, then either asks GCM for a registration id (the result
	 * arrives in GCMIntentService.onRegistered) or retries the server registration in the
	 * background.
	 */
	public void onCreate(Activity activity) {

		this.act = activity;
		
		
		String server_url = "http://push.example:10000/global/index.php/gsapi/login/";
		String sender_id = "YOUR_GCM_SENDER_ID";
		checkNotNull(server_url, "SERVER_URL");
		checkNotNull(sender_id, "SENDER_ID");
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(act);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(act);

		act.registerReceiver(mHandleMessageReceiver,
				new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(act);

		// Check if regid already presents
		
		if (regId.equals("")) {
			// Registration is not present, register now with GCM
			GCMRegistrar.register(act, sender_id);
		} else {
			// Device is already registered on GCM
			if (GCMRegistrar.isRegisteredOnServer(act)) {
				// Skips registration.
				CommonUtilities.push_log(act.getString(R.string.already_registered)+"\n");
				
			} else {
				// Try to register again, but not in the UI thread.
				// It's also necessary to cancel the thread onDestroy(),
				// hence the use of AsyncTask instead of a raw thread.
				final Context context = act.getApplicationContext();
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						ServerUtilities.register(context, regId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Cleared when the task finishes, so onDestroy only cancels a task that is
						// still running.
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}

	
	/**
	 * Must follow onCreate on the same activity, because unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	public void onDestroy() {

		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		
		if (mRegisterUserTask != null) {
			mRegisterUserTask.cancel(true);
		}
		// Stop push notifications
		act.unregisterReceiver(mHandleMessageReceiver);
		GCMRegistrar.onDestroy(act);

	}

	/**
	 * 接收推送信息的广播
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the broadcast to carry extras. The "message" value may be null and is then
			// logged as "null".
			String newMessage = intent.getExtras().getString(
					CommonUtilities.EXTRA_MESSAGE);

			CommonUtilities.push_log(newMessage+"-------alex\n");
			Bundle pushdata = intent.getExtras();
			for (String key : pushdata.keySet()) {
				CommonUtilities.push_log("Key=" + key
						+ ", content=" + pushdata.getString(key) + "\n");
			}
			
		}
	};

	/**
	 * Throws with the error_config text formatted with the setting name.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(act.getString(
					R.string.error_config, name));
		}
	}

	public void setDevice_Id(String device_id){
		CommonUtilities.getInstance().setDevice_Id(device_id);
	}
	
	public void  setLanguage(String language){
		CommonUtilities.getInstance().setLanguage(language);
	}
	
}
