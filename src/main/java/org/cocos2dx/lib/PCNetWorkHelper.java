/*
 * Watches connectivity broadcasts and reports the current link to native code as "wifi", "mobile"
 * or "none" through nativeUpdateNetworkStatus, keeping the same result in mState. startListening
 * registers the receiver with the given context, and stopListening unregisters it from that same
 * stored context. Both methods are synchronized and guarded by mListening, so a repeated call does
 * nothing.
 */
package org.cocos2dx.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PCNetWorkHelper {

	private static final String TAG = "PCNetWorkHelper";
	
	private Context                         mContext;
	private boolean                         mListening;
	private ConnectivityBroadcastReceiver   mReceiver;
	/**
	 * Stays UNKNOWN until the first connectivity broadcast after startListening has been handled.
	 */
	private State mState = State.UNKNOWN;

	public PCNetWorkHelper() {
		mReceiver = new ConnectivityBroadcastReceiver();
	}
	
	/**
	 * Implemented in native code, not in Java.
	 */
	public native void nativeUpdateNetworkStatus(String status);

    public synchronized void startListening(Context context) {
        if (!mListening) {
            mContext = context;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(mReceiver, filter);
            mListening = true;
        }
    }
    
    public synchronized void stopListening() {
        if (mListening) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
            mListening = false;
        }
    }
    
    public State getState() {
        return mState;
    }
    
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	
			if (intent == null || context == null) {
				return;
			}
	
			String action = intent.getAction();
			// Drops broadcasts that arrive after stopListening has cleared the flag.
			if (!mListening) {
				return;
			}
	
			if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager conn = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (conn == null) {
					return;
				}
	
				NetworkInfo info = conn.getActiveNetworkInfo();
				boolean connected = false;
				// Wi-Fi or mobile is reported only when the active network is connected. Mobile
				// needs only isAvailable, not isConnected. For example, a connected active network
				// with mobile data available and Wi-Fi down reports "mobile".
				if (info != null && info.isConnected()) {
					connected = true;
				} 
				NetworkInfo wifiInfo=conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobiInfo=conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Wi-Fi is checked first, so it is reported whenever Wi-Fi is connected, even if
				// mobile data is available too.
				if(connected && wifiInfo != null && wifiInfo.isConnected())
				{
					mState = State.WIFI_CONNECTED;
					nativeUpdateNetworkStatus("wifi");
				}
				else if(connected && mobiInfo != null && mobiInfo.isAvailable())
				{
					mState = State.MOBILE_CONNECTED;
					nativeUpdateNetworkStatus("mobile");
				}
				else {
					mState = State.NOT_CONNECTED;
					nativeUpdateNetworkStatus("none");
				}
			}
		}
	}

    public enum State {
        UNKNOWN,
        WIFI_CONNECTED,
        MOBILE_CONNECTED,
        NOT_CONNECTED
    }
    
}
