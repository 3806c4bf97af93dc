package kof;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.sdk.plugins.SDK;

import host.Engine;
import host.Host;
import host.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import brasaria.android.channels.Google.Brasaria_Google_Charging;
import brasaria.android.channels.Google.Brasaria_Google_SaveResult;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK core as the game reaches it through SDK: init, logout, pay, product details, share,
 * friends, logs, customer service, channel id and the lifecycle, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
	/**
	 * One 100-gem product priced "99". pay takes this JSON as its argument, and a paid purchase
	 * echoes its product_id back.
	 */
	private static final String GEM = "{\"product_id\":\"gem_100\",\"price\":\"99\",\"product_name\":\"100 gems\",\"product_num\":\"1\"}";
	/**
	 * Path of the purchase check requests, which tests count or read the latest of.
	 */
	private static final String CHECK = "/palmBilling/googlePlayPay/query.do";

	// Init fails (code 1) when the SDK server can't be reached.
	@Test
	public void initFailsWhenTheServerIsDown() {
		Host.launch(null);
		// Stopping the server before init makes init's request fail, which init reports as code 1.
		StandInServer.get().stop();
		try {
			assertEquals("1", next(() -> SDK.getInstance().init(""))[1]);
		} finally {
			// Runs whether or not the assertion passes, so the server is fetched again for the
			// tests that follow.
			StandInServer.get();
		}
	}

	// A signed-in user logs out (code 5) and the SDK forgets the user.
	@Test
	public void logoutAfterGuestLogin() {
		startAndInit();
		signInAsGuest();
		// Logout answers code 5 and clears userInfo in the shared model.
		assertEquals("5", next(() -> SDK.getInstance().logout(""))[1]);
		assertNull(Brasaria_Entry_Model.getInstance().userInfo);
	}

	// The order carries the reported role; the store answers unpaid, so chargeFail.
	@Test
	public void unpaidPaymentFailsAndTheOrderCarriesTheRole() {
		startAndInit();
		signInAsGuest();
		// sec_name, sec and level arrive in the order request as server_name, server_id and
		// role_level. role_name, role_id and vip keep their names.
		SDK.getInstance().sendUserInfo("{\"type\":\"0\",\"sec_name\":\"Asia 1\",\"sec\":\"7\","
				+ "\"role_name\":\"Kyo\",\"role_id\":\"r42\",\"level\":\"30\",\"vip\":\"2\"}");

		// The store answers unpaid, so the callback is code 9 (chargeFail) even though an order
		// was made first.
		assertEquals("9", next(() -> SDK.getInstance().pay(GEM))[1]);

		Map<String, String> order = last("/sdk/order");
		assertEquals("gem_100", order.get("product_id"));
		assertEquals("99", order.get("price"));
		assertEquals("Asia 1", order.get("server_name"));
		assertEquals("7", order.get("server_id"));
		assertEquals("Kyo", order.get("role_name"));
		assertEquals("r42", order.get("role_id"));
		assertEquals("30", order.get("role_level"));
		assertEquals("2", order.get("vip"));
		assertNotNull("the order was made", Brasaria_Entry_Model.getInstance().mChargeInfo);
	}

	// A paid, confirmed purchase gives chargeSuccess, tells Tune, and leaves no record.
	@Test
	public void paidPaymentSucceedsAndItsRecordIsDeleted() throws Exception {
		AppActivity activity = startAndInit().get();
		signInAsGuest();
		// Scripts the store to complete the next purchase with this id and the server to confirm a
		// check for the same id. Both are needed for code 8.
		IabHelper.payNextPurchase("GPA.paid-1");
		StandInServer.get().confirmPurchase("GPA.paid-1");

		String[] paid = next(() -> SDK.getInstance().pay(GEM));

		assertEquals("8", paid[1]);
		JSONObject data = new JSONObject(paid[2]);
		// The order id must be O followed by digits. The id doubles as the failure message when it
		// does not match.
		assertTrue(data.getString("order_id"), data.getString("order_id").matches("O\\d+"));
		assertEquals("gem_100", data.getString("product_id"));
		// Once the check is confirmed, no saved record is left.
		assertNull(Brasaria_Google_SaveResult.getSaveResult(activity));
		// The order price "99" is reported to Tune as revenue 0.99 in USD.
		assertTrue("Tune hears the purchase", ShadowLog.getLogsForTag("Tune").stream().anyMatch(
				log -> log.msg.startsWith("event purchase revenue=0.99 currency=USD")));
	}

	// A check answered later keeps the record; the next start's loop sends it again.
	@Test
	public void recordOfACheckAnsweredLaterIsSentAgainAtTheNextStart() {
		AppActivity first = startAndInit().get();
		signInAsGuest();
		IabHelper.payNextPurchase("GPA.later-1");
		StandInServer.get().confirmPurchase("GPA.later-1");
		// Checks are answered later, so pay reports code 9 while the record, holding the store's
		// id, stays saved.
		StandInServer.get().answerChecksLater(true);
		try {
			assertEquals("9", next(() -> SDK.getInstance().pay(GEM))[1]);
			assertEquals("GPA.later-1", Brasaria_Google_SaveResult.getSaveResult(first).getOther_ssid());
		} finally {
			// Reset in finally so the second start, and any later test, gets immediate answers
			// again.
			StandInServer.get().answerChecksLater(false);
		}
		// Baseline count of check requests before the second start.
		int checks = StandInServer.get().requests(CHECK).size();

		// The second start and init run the retry loop over the saved record. Once that check is
		// answered the record is cleared and a further check has been recorded.
		AppActivity second = startAndInit().get();

		Host.await("record sent again", () -> Brasaria_Google_SaveResult.getSaveResult(second) == null);
		assertTrue(StandInServer.get().requests(CHECK).size() > checks);
	}

	// Purchases left owned are consumed and checked, one after the other, at set-up.
	@Test
	public void leftoverPurchasesAreCheckedAtSetUp() {
		// Two purchases already owned before set-up, each with its store id and its order id.
		IabHelper.leaveOwnedPurchase("gem_100", "GPA.left-1", "O-left-1");
		IabHelper.leaveOwnedPurchase("gem_500", "GPA.left-2", "O-left-2");

		// Set-up consumes and checks both purchases. The wait below keeps the first 36 characters
		// of each matching debug log, which is exactly "googleplay Result orderId =O-left-1,"
		// (10+1+6+1+7+1+1+8+1 = 36). Repeated logs for one order therefore collapse, and a count
		// of 2 means both orders were answered.
		startAndInit();

		// The channel's debug log tells of each check's answer.
		Host.await("leftovers checked", () -> StandInServer.get().requests("/log/debug").stream()
				.filter(log -> log.get("text").matches("googleplay Result orderId =O-left-[12],.*"))
				.map(log -> log.get("text").substring(0, 36)).distinct().count() == 2);
		// The last check request must carry dk set to kof. last throws an index error if no check
		// was recorded at all.
		assertEquals("kof", last(CHECK).get("dk"));
	}

	// Product details reach the game through the spreads callback.
	@Test
	public void productDetailsReachTheSpreadsCallback() throws Exception {
		AppActivity activity = startAndInit().get();
		List<String[]> answers = new ArrayList<>();
		// Replaces the spreads callback so answers are captured here. Each answer keeps the id and
		// the first argument.
		Brasaria_Statics.mSpreadsCallBack = (id, arg) -> answers.add(new String[] {id, arg[0]});

		// Asks the store for gem_100's details. The answer arrives asynchronously, hence the wait.
		Brasaria_Entry.getInstance(activity).Brasaria_Channel_Spreads("SkuDetails", "gem_100");

		Host.await("product details", () -> !answers.isEmpty());
		assertEquals("SkuDetails", answers.get(0)[0]);
		// The first argument is a JSON array of products. Its first entry holds the store's
		// productId, the formatted price $0.99 and the title.
		JSONObject gem = new JSONArray(answers.get(0)[1]).getJSONObject(0);
		assertEquals("gem_100", gem.getString("productId"));
		assertEquals("$0.99", gem.getString("price"));
		assertEquals("100 gems", gem.getString("title"));
	}

	// The Facebook share dialog opens; a cancelled share gives shareFail.
	@Test
	public void cancelledShareGivesShareFail() {
		AppActivity activity = startAndInit().get();
		SDK.getInstance().share("{\"caption\":\"KOF\",\"description\":\"Join me\","
				+ "\"link\":\"https://kof.example\",\"picture\":\"\"}");
		// The share dialog shows up as an activity started for result. Its intent is reused to
		// build the answer.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("share dialog opened", started);
		// What Facebook's activity answers when the user cancels.
		Intent cancelled = NativeProtocol.createProtocolResultIntent(started.intent, null,
				new FacebookOperationCanceledException());

		// Feeding the cancel result back through the activity gives code 12 (shareFail).
		String[] shared = next(() -> shadowOf(activity).receiveResult(started.intent,
				Activity.RESULT_CANCELED, cancelled));

		assertEquals("12", shared[1]);
	}

	// A photo share opens Facebook's share; a cancel reaches the game as shareFail.
	@Test
	public void photoShare() throws Exception {
		AppActivity activity = startAndInit().get();
		// An 8 by 8 PNG written to the cache directory gives the share a real image file.
		File photo = new File(activity.getCacheDir(), "win.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Brasaria_Entry.getInstance(activity).Brasaria_Channel_Spreads("PhotoShare", photo.getPath());

		// The share opens asynchronously. peek leaves the started intent in place for the get that
		// follows.
		Host.await("share opened", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent cancelled = NativeProtocol.createProtocolResultIntent(started.intent, null,
				new FacebookOperationCanceledException());
		assertEquals("12", next(() -> shadowOf(activity).receiveResult(started.intent,
				Activity.RESULT_CANCELED, cancelled))[1]);
	}

	// With no Facebook user, or without a reachable Facebook, the list fails (15) and the
	// loading view closes; a non-empty answer is a success (13).
	@Test
	public void friendList() {
		startAndInit();
		// With no Facebook access token yet, the list fails with 15, and the loading dialog must
		// be closed afterwards.
		assertEquals("15", next(() -> SDK.getInstance().getFriendList("{}"))[1]);
		assertFalse(Ui.latestDialog().isShowing());

		// A token for a made-up user. Facebook cannot be reached from the test, so the list still
		// fails with 15.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(),
				"fb-uid", null, null, null, null, null));
		try {
			assertEquals("15", next(() -> SDK.getInstance().getFriendList("{}"))[1]);
		} finally {
			// Cleared in finally so the token does not carry into later tests.
			AccessToken.setCurrentAccessToken(null);
		}

		// Calling the spreads callback directly with a one-friend answer skips Facebook. A
		// non-empty list gives 13 and passes the list through unchanged as the payload.
		Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GetFriendInfo", "[{\"name\":\"Ann\"}]");

		assertEquals("13", Engine.lastCallback()[1]);
		assertEquals("[{\"name\":\"Ann\"}]", Engine.lastCallback()[2]);
	}

	// A game log reaches the log server.
	@Test
	public void sendLogReachesTheLogServer() {
		startAndInit();
		// Baseline count, so the wait below passes only on a new log request.
		int logs = StandInServer.get().requests("/log/game").size();

		// log_json is a JSON string nested inside the JSON. The server receives it decoded once,
		// as the data field.
		SDK.getInstance().sendLog("{\"log_id\":\"7\",\"log_key\":\"k\",\"log_json\":\"{\\\"a\\\":1}\"}");

		Host.await("log", () -> StandInServer.get().requests("/log/game").size() > logs);
		Map<String, String> log = last("/log/game");
		assertEquals("7", log.get("log_id"));
		assertEquals("k", log.get("log_key"));
		assertEquals("{\"a\":1}", log.get("data"));
	}

	// A customer-service question reaches the server.
	@Test
	public void serviceQuestionReachesTheServer() {
		startAndInit();
		int questions = StandInServer.get().requests("/sdk/question").size();

		SDK.getInstance().enterServiceQuestion("");
		// Fills the question and contact fields, then taps Send.
		Ui.type("My gems are gone", "me@kof.example");
		Ui.tap("Send");

		Host.await("question", () -> StandInServer.get().requests("/sdk/question").size() > questions);
		Map<String, String> question = last("/sdk/question");
		assertEquals("My gems are gone", question.get("question"));
		assertEquals("me@kof.example", question.get("contact"));
		assertFalse("the screen closes once sent", Ui.latestDialog().isShowing());
	}

	// The channel id comes from the manifest.
	@Test
	public void channelIdComesFromTheManifest() {
		Host.launch(null);
		assertEquals("3104290031042900", SDK.getInstance().getChannelId(""));
	}

	// Pause, stop and destroy reach the channel; its destroy lets the Play Store go.
	@Test
	public void destroyReachesTheChannel() {
		ActivityController<AppActivity> controller = startAndInit();
		// init must have bound the billing connection, or the unbind check below has nothing to
		// find.
		ServiceConnection billing = billingConnection(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections());
		assertNotNull("billing service bound", billing);

		controller.pause().stop().destroy();

		// Destroy unbinds that same connection object.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(billing));
	}

	// The checks the account and billing rules rest on.
	@Test
	public void staticsChecks() {
		// IsNull treats whitespace-only text as null. isEmail rejects a dotless domain such as
		// kof, a space and null. isNumeric accepts leading zeros but no sign, and rejects both
		// empty and null.
		assertTrue(Brasaria_Statics.IsNull(null));
		assertTrue(Brasaria_Statics.IsNull(" \t"));
		assertFalse(Brasaria_Statics.IsNull(" a"));
		assertTrue(Brasaria_Statics.isEmail("kyo.k+1@kof.example.com"));
		assertFalse(Brasaria_Statics.isEmail("kyo@kof"));
		assertFalse(Brasaria_Statics.isEmail("kyo kof@kof.example"));
		assertFalse(Brasaria_Statics.isEmail(null));
		assertTrue(Brasaria_Statics.isNumeric("0123"));
		assertFalse(Brasaria_Statics.isNumeric("12a"));
		assertFalse(Brasaria_Statics.isNumeric("-1"));
		assertFalse(Brasaria_Statics.isNumeric(""));
		assertFalse(Brasaria_Statics.isNumeric(null));
	}

	/**
	 * Launches the activity and runs init, requiring code 0. The controller is returned so tests
	 * can drive the lifecycle or reach the activity.
	 */
	private static ActivityController<AppActivity> startAndInit() {
		ActivityController<AppActivity> controller = Host.launch(null);
		assertEquals("0", next(() -> SDK.getInstance().init(""))[1]);
		return controller;
	}

	/**
	 * Login and the guest tap run inside one next, so the wait covers the whole sign-in, which
	 * must answer code 2.
	 */
	private static void signInAsGuest() {
		assertEquals("2", next(() -> {
			SDK.getInstance().login("");
			Ui.tap("Play as guest");
		})[1]);
	}

	/** Runs the action and waits for the engine's next callback. */
	private static String[] next(Runnable action) {
		// Clearing first stops a callback left over from an earlier step from satisfying the wait.
		Engine.clear();
		action.run();
		Host.await("callback", () -> Engine.lastCallback() != null);
		return Engine.lastCallback();
	}

	/**
	 * Returns the latest request recorded for the path. An empty list makes get(-1) throw
	 * IndexOutOfBoundsException.
	 */
	private static Map<String, String> last(String path) {
		List<Map<String, String>> all = StandInServer.get().requests(path);
		return all.get(all.size() - 1);
	}

	/**
	 * Picks the connection whose class is declared inside Brasaria_Google_Charging, matched by
	 * enclosing class. Returns null if none is bound.
	 */
	private static ServiceConnection billingConnection(List<ServiceConnection> connections) {
		for (ServiceConnection connection : connections) {
			if (connection.getClass().getEnclosingClass() == Brasaria_Google_Charging.class) {
				return connection;
			}
		}
		return null;
	}
}
