package kof;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.sdk.plugins.SDK;
import com.telnovo.kof.Wrapper;
import com.tune.Tune;

import host.Engine;
import host.Host;
import host.StandInServer;

import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.PCPlatformHelper;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The start: AppActivity wires the engine, the SDK, Tune, Facebook and push.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startWiresEverythingAndInitReachesTheEngine() {
		Bundle appLink = new Bundle();
		appLink.putString("target_url", "https://kof.example/events/summer");
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink);
		int registrations = StandInServer.get().requests("/push/register").size();

		AppActivity activity = Host.launch(intent).get();

		assertEquals("kof.example/events/summer", Engine.last("setFBUrl"));
		assertSame(activity, Wrapper.getInstance().m_app_activity);
		assertEquals(activity.getPackageName(), PCPlatformHelper.getPackageName());
		assertNotNull(Tune.getInstance());
		assertTrue(FacebookSdk.isInitialized());
		List<Map<String, String>> pushes = StandInServer.get().requests("/push/register");
		assertEquals(registrations + 1, pushes.size());
		assertEquals("en", pushes.get(pushes.size() - 1).get("language"));

		SDK.getInstance().init("");
		Host.await("init", () -> Engine.lastCallback() != null);
		assertEquals("0", Engine.lastCallback()[1]);
	}
}
