/*
 * Receives the GCM library's callbacks for registration, unregistration, incoming messages,
 * deleted messages and errors. Each callback is logged through CommonUtilities, and the status
 * callbacks also show a text through displayMessage. Registration ids are passed to
 * ServerUtilities so the app server can add or drop the device. Each incoming message becomes a
 * system notification built from its extras, where the noticeWay extra decides whether tapping it
 * opens a URI or the game activity.
 */
package com.veltato.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.veltato.googlecloud.R;
import com.veltato.googlepush.CommonUtilities;
import com.veltato.googlepush.ServerUtilities;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// Passes up the same sender id string that GoogleSDK.onCreate hands to
		// GCMRegistrar.register.
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Method called on device registered
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		CommonUtilities.push_log("Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
		// Sends the new id to the app server right away, so a fresh registration does not wait for
		// the next GoogleSDK.onCreate.
		ServerUtilities.register(context, registrationId);
	}

	/**
	 * Method called on device un registred
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CommonUtilities.push_log("Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		// The server is asked to forget the id only if it was recorded there; otherwise there is
		// nothing to remove.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			// This callback results from the call to unregister made on
			// ServerUtilities when the registration to the server failed.
			CommonUtilities.push_log("Ignoring unregister callback");
		}
	}

	/**
	 * Method called on Receiving a new message
	 */
		@Override
		protected void onMessage(Context context, Intent intent) {
			// If reading the action throws, the method returns before any notification is built;
			// the action itself is only logged.
			try {
				
				String  message  = intent.getAction();
				CommonUtilities.push_log("Received message = " + message);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		generateNotification(context, intent);
	}

	/**
	 * Method called on receiving a deleted message
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		CommonUtilities.push_log("Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
	}

	/**
	 * Method called on Error
	 */
	@Override
	public void onError(Context context, String errorId) {
		CommonUtilities.push_log("Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		CommonUtilities.push_log("Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,
				errorId));
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, Intent intent) {
		// Logs every extra key before reading the ones used below: title, content, noticeWay and
		// wayDetail.
		Bundle bundle = intent.getExtras();
		for (String key : bundle.keySet()) {
			CommonUtilities.push_log( " Content Key=" + key);
		}
		
		String title=bundle.getString("title");
		
		// A missing or empty title, content or noticeWay falls back to a default: the app name, a
		// fixed text, and "1".
		if(title==null||title.isEmpty()){
			title=context.getString(R.string.app_name);
		}
		
		String message=bundle.getString("content");
		if(message==null||message.isEmpty()){
			message="you have a new message~";
		}
		String ticker="Ticker: you have a new message~";
		
		String noticeWay = bundle.getString("noticeWay");
		if(noticeWay==null||noticeWay.isEmpty()){
			// Only "3" and "4" are handled specially, and any other value takes the last branch.
			// For example, a push with no noticeWay becomes "1" and opens the activity class.
			noticeWay = "1";
		}
		
		Class act_class=null;
		
		try {
			// The activity to open is looked up by name at runtime. If the lookup fails, act_class
			// stays null and only a message is printed.
			act_class = Class.forName("org.cocos2dx.lua.AppActivity");
		} catch (Exception e) {
			System.out.println("class not found");
		}
		
		
		// Any exception while building or posting the notification is caught and printed, and that
		// message then shows no notification.
		try {
			
			int icon = R.drawable.push_icon;  
			PendingIntent pendingIntent ;

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification	notification = null;
			
			// compareTo(...) == 0 works as plain string equality here. Way 3 wraps wayDetail in an
			// ACTION_VIEW intent, so tapping opens whatever app handles that URI; an absent
			// wayDetail becomes an empty URI.
			if(noticeWay.compareTo("3")==0){
				String wayDetail =bundle.getString("wayDetail");
				if(wayDetail==null||wayDetail.isEmpty()){
					wayDetail="";
				}
				Intent intents = new Intent(Intent.ACTION_VIEW,Uri.parse(wayDetail));
				 pendingIntent = PendingIntent.getActivity(context, 0,
						intents, 0);
				 Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
				 notification = new Notification.Builder(context)  
							.setLargeIcon(pic)
							.setSmallIcon(icon)
							.setTicker(ticker)
							.setContentTitle(title)
							.setContentText(message)
							.setContentIntent(pendingIntent)
							.setNumber(0)
							.getNotification();
							
				 
			}else if(noticeWay.compareTo("4")==0){
				String wayDetail =bundle.getString("wayDetail");
				if(wayDetail==null||wayDetail.isEmpty()){
					wayDetail="";
				}
				Intent intents = new Intent(context, act_class);
				intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 pendingIntent = PendingIntent.getActivity(context, 0,
						intents, 0);
				 Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
				 notification = new Notification.Builder(context)  
							.setLargeIcon(pic)
							.setSmallIcon(icon)
							.setTicker(ticker)
							.setContentTitle(title)
							.setContentText(message)
							.setContentIntent(pendingIntent)
							.setNumber(0)
							.getNotification();
						
			}else{
				// Default branch: tapping the notification starts the activity class found above,
				// with FLAG_ACTIVITY_NEW_TASK set.
				Intent intents = new Intent(context, act_class);
				intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 pendingIntent = PendingIntent.getActivity(context, 0,
						intents, 0);
				 Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
				 notification = new Notification.Builder(context)  
							.setLargeIcon(pic)
							.setSmallIcon(icon)
							.setTicker(ticker)
							.setContentTitle(title)
							.setContentText(message)
							.setContentIntent(pendingIntent)
							.setNumber(0)
							.getNotification();
							
			}
			
			// Adds the system sound, vibration and light defaults on top of the builder's
			// settings. FLAG_AUTO_CANCEL removes the notification once the user taps it.
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;  
			
			// The id comes from CommonUtilities. Posting with an id that is still shown replaces
			// that notification instead of adding another.
			mNotificationManager.notify(CommonUtilities.getInstance().getNum(), notification);
			
			CommonUtilities.push_log("Received messages notification ----->>>>>= "+message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
