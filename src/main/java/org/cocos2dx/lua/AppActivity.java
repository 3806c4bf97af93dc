/*
 * The activity hosts the engine and starts the platform and network helpers in onCreate. It sends
 * every SDK event to the engine through SDKPatch. Each lifecycle step runs its superclass step and
 * then passes the call to the SDK singleton. onDestroy undoes onCreate in reverse order: it stops
 * the network listener and destroys the SDK before the superclass tears the activity down.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sdk.plugins.SDK;
import com.sdk.plugins.SDKCallback;
import com.sdk.plugins.SDKPatch;
import com.telnovo.kof.Wrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.PCNetWorkHelper;
import org.cocos2dx.lib.PCPlatformHelper;

/**
 * The game's activity: the engine runs in it, and it hands the SDK its lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Created in onCreate and used again in onDestroy, so onDestroy depends on onCreate having run
	 * first.
	 */
	private PCNetWorkHelper mNetWorkHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Wrapper.getInstance().m_app_activity = this;
		PCPlatformHelper.init(this);
		mNetWorkHelper = new PCNetWorkHelper();
		mNetWorkHelper.startListening(this);

		// Every SDK event goes on to the engine.
		SDK.getInstance().setCallbacker(new SDKCallback() {
			@Override
			public void callBack(int code, String data) {
				SDKPatch.callback(code, data);
			}
		});
		// The callback is set before the SDK is created, so whatever the SDK reports from then on
		// reaches the engine.
		SDK.getInstance().onCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDK.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDK.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		// The helpers are released before super.onDestroy, in the reverse of their order in
		// onCreate.
		mNetWorkHelper.stopListening();
		SDK.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of activities started from here, such as a login that the SDK starts, reach the
		// SDK only through this call.
		SDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SDK.getInstance().onConfigurationChanged(newConfig);
	}
}
