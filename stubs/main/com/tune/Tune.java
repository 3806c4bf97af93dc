/*
 * Stand-in for Tune's attribution SDK (com.tune.Tune), which no package registry serves: it keeps
 * the user fields and writes each measured session and event to the log (tag "Tune") instead of
 * sending it to Tune's servers.
 */
package com.tune;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Tune {
	private static final String TAG = "Tune";
	private static Tune sInstance;

	private final String advertiserId;
	private String referralUrl;
	private String referralSource;
	private String userId = "";
	private String userEmail = "";
	private String userName = "";

	private Tune(String advertiserId) {
		this.advertiserId = advertiserId;
	}

	public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
		sInstance = new Tune(advertiserId);
		Log.i(TAG, "init advertiser " + advertiserId);
		return sInstance;
	}

	public static synchronized Tune getInstance() {
		return sInstance;
	}

	public void setReferralUrl(String url) {
		referralUrl = url;
	}

	/**
	 * The app that started the activity, when it says.
	 */
	public void setReferralSources(Activity activity) {
		referralSource = activity.getCallingPackage();
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void measureSession() {
		log("session");
	}

	public void measureEvent(String eventName) {
		log("event " + eventName);
	}

	public void measureEvent(TuneEvent event) {
		log("event " + event);
	}

	private void log(String what) {
		Log.i(TAG, what + " advertiser=" + advertiserId + " user=" + userId + " email=" + userEmail
				+ " name=" + userName + " referralUrl=" + referralUrl + " referralSource="
				+ referralSource);
	}
}
