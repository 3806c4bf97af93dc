package kof;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.sdk.plugins.SDK;
import com.telnovo.kof.Wrapper;
import com.tune.Tune;

import host.Engine;
import host.Host;
import host.ShadowProcessMemory;
import host.StandInServer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.PCPlatformHelper;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Cocos2dxPCEditBox;
import org.cocos2dx.lua.DebugTool;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: AppActivity wires the engine, the SDK, Tune, Facebook and push.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * An app-link bundle under al_applink_data supplies target_url. The registration baseline is
	 * taken before launch, so exactly one new push registration is expected.
	 */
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
		// The latest registration carries the language en.
		assertEquals("en", pushes.get(pushes.size() - 1).get("language"));

		// Init after the start answers code 0 through the engine.
		SDK.getInstance().init("");
		Host.await("init", () -> Engine.lastCallback() != null);
		assertEquals("0", Engine.lastCallback()[1]);
	}

	/** Device id and info, a browser link, the running packages. */
	@Test
	public void deviceBrowserAndRunningPackages() throws Exception {
		// ANDROID_ID is set before launch and reported both by getDeviceID and as device_id in the
		// device info.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3");
		AppActivity activity = Host.launch(null).get();
		SDK sdk = SDK.getInstance();

		assertEquals("a1b2c3", sdk.getDeviceID(""));
		JSONObject info = new JSONObject(sdk.getDeviceInfo(""));
		assertEquals("a1b2c3", info.getString("device_id"));
		assertEquals("android", info.getString("system_name"));
		assertTrue(info.getLong("total_memory") > 0);

		// loadBrowserUrl returns VOID and starts a VIEW of the URL.
		assertEquals("VOID", sdk.loadBrowserUrl("https://kof.example/news"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://kof.example/news", view.getDataString());

		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Two processes: the first lists com.a and com.b, the second only com.b. The result maps
		// com.a to 0 and com.b to 1.
		shadowOf(am).setProcesses(Arrays.asList(process("com.a", "com.b"), process("com.b")));
		JSONObject packages = new JSONObject(sdk.getRunTimePackageNames(""));
		assertEquals(0, packages.getInt("com.a"));
		assertEquals(1, packages.getInt("com.b"));
	}

	/** Tune events (a level carries its level) and a Facebook app event with its values. */
	@Test
	public void tuneAndFacebookEvents() {
		Host.launch(null);
		// A level event carries its level, user id, email and name into the Tune log line.
		SDK.getInstance().trackMTCEvent("{\"eventName\":\"level_achieved\",\"level\":\"12\","
				+ "\"userId\":\"u7\",\"userName\":\"Kyo\",\"email\":\"kyo@kof.example\"}");
		SDK.getInstance().trackMTCEvent("{\"eventName\":\"tutorial_done\"}");
		assertTrue(logged("Tune", "event level_achieved level=12 advertiser=TUNE_ADVERTISER_ID user=u7"
				+ " email=kyo@kof.example name=Kyo"));
		// Without a userId the line has an empty user= field.
		assertTrue(logged("Tune", "event tutorial_done advertiser=TUNE_ADVERTISER_ID user= "));

		// Debug mode and APP_EVENTS logging make the Facebook SDK log app events. That is what
		// lets the event name and the decoded content value be found under the AppEvents tag.
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		SDK.getInstance().trackFaceBookEvent("{\"eventName\":\"boss_beaten\",\"content\":\"{\\\"boss\\\":\\\"Orochi\\\"}\"}");
		assertTrue(logged("FacebookSDK.AppEvents", "boss_beaten"));
		assertTrue(logged("FacebookSDK.AppEvents", "Orochi"));
	}

	/** Device type by the screen's shape, vibrate and cancel. */
	@Test
	public void wrapperDeviceTypeAndVibration() {
		Host.launch(null);
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		// 1920 by 1080 is a 16:9 screen and 2048 by 1536 a 4:3 one, and the two shapes give
		// different device types.
		display.setWidth(1920);
		display.setHeight(1080);
		assertEquals(5, Wrapper.getDeviceType());
		display.setWidth(2048);
		display.setHeight(1536);
		assertEquals(6, Wrapper.getDeviceType());

		// Vibrates for 300 ms; cancelVibrate must then stop it.
		Wrapper.vibrate(300);
		ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		assertEquals(300, vibrator.getMilliseconds());
		Wrapper.cancelVibrate();
		assertTrue(!vibrator.isVibrating());
	}

	/**
	 * The network state reaches the engine while AppActivity listens, and no longer after;
	 * the free memory and the running apps' memory in whole MB.
	 */
	@Test
	public void networkStateAndPlatformInfo() {
		ActivityController<AppActivity> controller = Host.launch(null);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager shadowCm = shadowOf(cm);

		// A connected Wi-Fi network is reported as wifi, and no active network as none.
		shadowCm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.await("wifi", () -> "wifi".equals(Engine.last("networkStatus")));

		shadowCm.setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.await("none", () -> "none".equals(Engine.last("networkStatus")));

		// Mobile data carries the traffic while the Wi-Fi radio is on but joined to no network.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowCm.setActiveNetworkInfo(mobile);
		shadowCm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowCm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.await("mobile", () -> "mobile".equals(Engine.last("networkStatus")));

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 2 × 1024³ = 2147483648 bytes. Only the leading 2.1 of the returned string is checked.
		memory.availMem = 2L * 1024 * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertTrue(PCPlatformHelper.getSysAvailableMemory().startsWith("2.1"));

		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("kof", 101, null);
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other", 102, null);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(game, other));
		// The expected 4 matches the sum 3000 + 2000 = 5000 KB in whole MB: 5000 / 1024 ≈ 4.88,
		// rounded down. Rounding each process down first would give 2 + 1 = 3.
		ShadowProcessMemory.setDalvikPrivateDirty(101, 3000);
		ShadowProcessMemory.setDalvikPrivateDirty(102, 2000);
		assertEquals("4", PCPlatformHelper.getRunningAppProcessInfo());

		// After destroy the connectivity receiver no longer answers, so a broadcast followed by an
		// idle main looper adds no engine events.
		controller.pause().stop().destroy();
		int events = Engine.events.size();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(events, Engine.events.size());
	}

	/** The edit box's text reaches the engine as UTF-8 when the user is done. */
	@Test
	public void editBoxSendsUtf8Text() {
		Host.launch(null);
		// Shows the edit box with the initial text Kyo. Idling the main looper lets the dialog
		// appear before its views are searched.
		Cocos2dxPCEditBox.showEditBox("Kyo", 20, 1, "name", false);
		shadowOf(Looper.getMainLooper()).idle();
		EditText input = null;
		// The first child of the dialog's content view holds the fields. The loop keeps the last
		// EditText it finds.
		ViewGroup layout = (ViewGroup) ((ViewGroup) Ui.latestDialog().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof EditText) {
				input = (EditText) layout.getChildAt(i);
			}
		}
		// The text mixes a non-ASCII vowel with CJK characters, so it only arrives intact if it is
		// encoded and decoded as UTF-8.
		input.setText("Kyō 草薙");
		// The Done action sends the text to the engine and closes the dialog.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Host.await("edit box text", () -> Engine.last("editBox") != null);
		assertEquals("Kyō 草薙", Engine.last("editBox"));
		assertTrue(!Ui.latestDialog().isShowing());
	}

	/** Debug info pairs (a segment with no "=" is skipped), and midas_release=false clears the release flag. */
	@Test
	public void debugInfo() {
		// A repeated key keeps its last value, so server is s2 rather than s1.
		DebugTool.setDebugInfo("server=s1&midas_release=false&server=s2");
		assertEquals("s2", DebugTool.getDebugInfo("server"));
		// flag has no = and is skipped, as is the empty segment between &&. server= gives the
		// empty string, and an unknown key also gives empty.
		DebugTool.setDebugInfo("flag&&server=");
		assertEquals("", DebugTool.getDebugInfo("server"));
		assertEquals("", DebugTool.getDebugInfo("missing"));
		// midas_release=false from the first call left the release flag cleared.
		assertTrue(!DebugTool.getMidasRelease());
	}

	/**
	 * Builds a process named after its first package and listing all of them.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String... packages) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = packages[0];
		info.pkgList = packages;
		return info;
	}

	/**
	 * Substring match over every message logged under the tag.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
