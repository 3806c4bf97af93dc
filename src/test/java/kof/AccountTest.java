package kof;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.FacebookLoginResults;
import com.google.android.gcm.GCMRegistrar;
import com.sdk.plugins.SDK;

import host.Engine;
import host.Host;
import host.StandInServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_ImplicitCallBack;
import brasaria.android.pay.Brasaria_Statics;

import static brasaria.android.account.Brasaria_Account_Interface.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts: the SDK's login dialog, Facebook's login check, the user center, switching users and
 * the account front end's requests, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private AppActivity activity;
	/** The codes the SDK's login listener hears with a failure (the game hears only loginFail). */
	private final List<Integer> loginFails = new ArrayList<>();

	/** An account request's answer: "ok", the JSON of a success with data, or the failure code. */
	static class Answer implements Brasaria_AuthorityCallBack, Brasaria_ImplicitCallBack {
		volatile String got;

		public void Brasaria_Success() {
			got = "ok";
		}

		public void Brasaria_Success(JSONObject data) {
			got = data.toString();
		}

		public void Brasaria_Fail(int code) {
			got = String.valueOf(code);
		}

		String await() {
			Host.await("an answer", () -> got != null);
			return got;
		}
	}

	@Before
	public void start() {
		activity = Host.launch(null).get();
		SDK.getInstance().init("");
		Host.await("init", () -> Engine.lastCallback() != null);
		assertEquals("0", Engine.lastCallback()[1]);
		Brasaria_CallBackListener game = Brasaria_Statics.mCallBackListener;
		Brasaria_Statics.mCallBackListener = (Brasaria_CallBackListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { Brasaria_CallBackListener.class },
				(proxy, method, args) -> {
					if (method.getName().equals("Brasaria_LoginFail")) {
						loginFails.add((Integer) args[0]);
					}
					return method.invoke(game, args);
				});
		Engine.clear();
	}

	// Register, log in and play as guest through the login dialog; the push server learns the user.
	@Test
	public void loginDialogButtonsReachTheGame() throws Exception {
		String name = unique("reg");
		JSONObject registered = loggedIn(login("Register", name, "pw1"));
		String openid = registered.getString("openid");
		assertTrue(openid.matches("\\d+"));
		String regId = GCMRegistrar.getRegistrationId(activity);
		Host.await("the push server's user", () -> openid.equals(StandInServer.get().pushUser(regId)));

		JSONObject again = loggedIn(login("Log in", name, "pw1"));
		assertEquals(openid, again.getString("openid"));
		assertNotEquals(registered.getString("token"), again.getString("token"));
		assertEquals(name, last("/sdk/account/login").get("name"));

		JSONObject guest = loggedIn(login("Play as guest"));
		assertNotEquals(openid, guest.getString("openid"));
		assertTrue(guest.getString("token").length() > 0);
	}

	// A wrong password, a non-ASCII name (no request) and a closed dialog reach the game as loginFail.
	@Test
	public void refusedMistypedAndCancelledLoginsFail() {
		String name = unique("pw");
		login("Register", name, "right");
		assertEquals("3", login("Log in", name, "wrong")[1]);
		int logins = StandInServer.get().requests("/sdk/account/login").size();
		assertEquals("3", login("Log in", "名前", "right")[1]);
		assertEquals(logins, StandInServer.get().requests("/sdk/account/login").size());
		Engine.clear();
		SDK.getInstance().login("");
		Ui.latestDialog().cancel();
		assertEquals("3", awaitGame()[1]);
		assertEquals(List.of(13, 12, 11), loginFails);
	}

	// A Facebook login is checked by the SDK's login server and reaches the game.
	@Test
	public void facebookLoginIsCheckedByTheLoginServer() throws Exception {
		String token = unique("fb");
		Intent started = tapFacebook();
		JSONObject user = loggedIn(facebookAnswers(started, Activity.RESULT_OK, facebookLogin(started, token)));
		Map<String, String> check = last("/sdk/channel/login");
		assertEquals(token, check.get("access_token"));
		assertEquals("uid" + token, check.get("uid"));
		assertEquals("0231", check.get("platform_id"));
		assertTrue(user.getString("openid").matches("\\d+"));
		assertEquals(token, AccessToken.getCurrentAccessToken().getToken());
	}

	// A token that the login server refuses logs Facebook out; a cancelled Facebook login fails.
	@Test
	public void refusedOrCancelledFacebookLoginFails() {
		String token = unique("revoked");
		StandInServer.get().revokeChannelToken(token);
		Intent started = tapFacebook();
		assertEquals("3", facebookAnswers(started, Activity.RESULT_OK, facebookLogin(started, token))[1]);
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals("3", facebookAnswers(tapFacebook(), Activity.RESULT_CANCELED, null)[1]);
		assertEquals(List.of(51, 11), loginFails);
	}

	// An account user's user center shows the name and changes the password; the new one logs in.
	@Test
	public void userCenterChangesThePassword() throws Exception {
		String name = unique("uc");
		String openid = loggedIn(login("Register", name, "old")).getString("openid");
		SDK.getInstance().openUserCenter("");
		Dialog center = Ui.latestDialog();
		assertEquals("Account: " + name, shadowOf(center).getTitle().toString());
		Ui.type("new");
		Ui.tap("Change password");
		Host.await("the password changed", () -> !center.isShowing());
		assertEquals("Your password was changed.", ShadowToast.getTextOfLatestToast());
		assertEquals(openid, loggedIn(login("Log in", name, "new")).getString("openid"));
	}

	// A guest binds an account first (a taken name is refused and the dialog stays), then sees the user center.
	@Test
	public void guestBindsAnAccountThenSeesTheUserCenter() throws Exception {
		String taken = unique("taken");
		login("Register", taken, "pw");
		String guest = loggedIn(login("Play as guest")).getString("openid");
		SDK.getInstance().openUserCenter("");
		Dialog bind = Ui.latestDialog();
		Ui.type(taken, "pw");
		Ui.tap("Bind");
		Host.await("the refusal", () -> "The account was not bound (23).".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(bind.isShowing());

		String name = unique("bound");
		ShadowDialog.setLatestDialog(shadowOf(bind));
		Ui.type(name, "pw");
		Ui.tap("Bind");
		Host.await("the bind", () -> !bind.isShowing());
		assertEquals("Account: " + name, shadowOf(Ui.latestDialog()).getTitle().toString());
		assertEquals(guest, loggedIn(login("Log in", name, "pw")).getString("openid"));
	}

	// Switching users opens the login dialog again, where another user logs in.
	@Test
	public void switchUserLogsInAnotherUser() throws Exception {
		String first = loggedIn(login("Register", unique("one"), "pw")).getString("openid");
		Engine.clear();
		SDK.getInstance().switchUser("");
		assertTrue(Ui.latestDialog().isShowing());
		assertEquals("Sign in", shadowOf(Ui.latestDialog()).getTitle().toString());
		assertNotEquals(first, loggedIn(answer("Register", unique("two"), "pw")).getString("openid"));
	}

	// Implicit register and login answer the implicit callback with the user info, not the game.
	@Test
	public void implicitRegisterAndLoginAnswerTheirCallback() throws Exception {
		String name = unique("imp");
		JSONObject registered = new JSONObject(implicit(() -> Brasaria_Regist_Implicit(name, "pw")));
		assertEquals(name, registered.getString("name"));
		JSONObject logged = new JSONObject(implicit(() -> Brasaria_login_Implicit(name, "pw")));
		assertEquals(registered.getString("id"), logged.getString("id"));
		assertEquals("13", implicit(() -> Brasaria_login_Implicit(name, "bad")));
		assertEquals("23", implicit(() -> Brasaria_Regist_Implicit(name, "pw")));
		assertNull(Engine.lastCallback());
	}

	// Input mistakes answer at once without a request: 12 login, 22 register, 31 password, 42 the rest.
	@Test
	public void inputMistakesFailWithoutARequest() {
		login("Register", unique("in"), "pw");
		int requests = accountRequests();
		Brasaria_Account_Interface.Brasaria_login("", "pw");
		Brasaria_Regist("名前", "pw");
		Host.await("the login listener", () -> loginFails.size() == 2);
		assertEquals(List.of(12, 22), loginFails);
		assertEquals("31", ask(a -> Brasaria_ChangePwd(" ", a)));
		assertEquals("42", ask(a -> Brasaria_BindEmail("not-an-email", "pw", a)));
		assertEquals("42", ask(a -> Brasaria_BindAccount("", "pw", a)));
		assertEquals("42", ask(a -> Brasaria_GetCodes_BindMobile("12ab", a)));
		assertEquals("42", ask(a -> Brasaria_BingMobile("0912", "", "pw", a)));
		assertEquals("42", ask(a -> Brasaria_RidMobile("", "123456", a)));
		assertEquals("42", ask(a -> Brasaria_ChangeBingMobile("x1", "123456", "pw", a)));
		assertEquals("42", ask(a -> Brasaria_FindPwd("", a)));
		assertEquals(requests, accountRequests());
	}

	// Bind email, find password and a new user name, each through its callback (password: user center).
	@Test
	public void accountRequestsAnswerTheirCallbacks() throws Exception {
		String name = unique("acc");
		login("Register", name, "pw");
		assertEquals("ok", ask(a -> Brasaria_BindEmail(name + "@mail.example", "pw", a)));
		assertEquals(name + "@mail.example", last("/sdk/account/bindEmail").get("email"));
		assertEquals("ok", ask(a -> Brasaria_FindPwd(name, a)));
		Answer userName = new Answer();
		Brasaria_Statics.mGetSystemUserName = userName;
		Brasaria_GetUserName();
		assertTrue(new JSONObject(userName.await()).getString("name").startsWith("player"));
	}

	// The server's refusals reach the callbacks with its codes; an unreachable server is a failure.
	@Test
	public void refusedAccountRequestsAnswerTheServersCode() {
		login("Register", unique("ref"), "pw");
		assertEquals("13", ask(a -> Brasaria_BindEmail("me@mail.example", "wrong", a)));
		assertEquals("24", ask(a -> Brasaria_BindAccount(unique("b"), "pw", a)));
		assertEquals("14", ask(a -> Brasaria_FindPwd(unique("nobody"), a)));
		StandInServer.get().stop();
		try {
			assertEquals("-1", ask(a -> Brasaria_ChangePwd("pw2", a)));
		} finally {
			StandInServer.get();
		}
	}

	// A mobile is bound, changed and unbound with the server's verification codes.
	@Test
	public void mobileIsBoundChangedAndUnbound() {
		login("Register", unique("mob"), "pw");
		String first = String.valueOf(System.nanoTime()), second = first + "1";
		assertEquals("ok", ask(a -> Brasaria_GetCodes_BindMobile(first, a)));
		assertEquals("ok", ask(a -> Brasaria_BingMobile(first, code(first), "pw", a)));
		assertEquals("ok", ask(a -> Brasaria_GetCodes_UpdateBindMobile(second, a)));
		assertEquals("ok", ask(a -> Brasaria_ChangeBingMobile(second, code(second), "pw", a)));
		assertEquals("ok", ask(a -> Brasaria_GetCodes_UnBindMobile(second, a)));
		assertEquals("UnBindMobile", last("/sdk/account/getCodes").get("type"));
		assertEquals("ok", ask(a -> Brasaria_RidMobile("pw", code(second), a)));
	}

	// Unbinding with no mobile bound, a wrong code and a wrong password are refused.
	@Test
	public void mobileRequestsRefused() {
		login("Register", unique("mr"), "pw");
		String mobile = String.valueOf(System.nanoTime());
		assertEquals("46", ask(a -> Brasaria_RidMobile("pw", "000000", a)));
		assertEquals("ok", ask(a -> Brasaria_GetCodes_BindMobile(mobile, a)));
		assertEquals("45", ask(a -> Brasaria_BingMobile(mobile, "000000x", "pw", a)));
		assertEquals("13", ask(a -> Brasaria_BingMobile(mobile, code(mobile), "bad", a)));
	}

	/** Opens the login dialog, fills it in and taps a button; the game's answer. */
	private static String[] login(String button, String... fields) {
		Engine.clear();
		SDK.getInstance().login("");
		return answer(button, fields);
	}

	private static String[] answer(String button, String... fields) {
		Ui.type(fields);
		Ui.tap(button);
		return awaitGame();
	}

	private static String[] awaitGame() {
		Host.await("the game's answer", () -> Engine.lastCallback() != null);
		return Engine.lastCallback();
	}

	private static JSONObject loggedIn(String[] callback) throws Exception {
		assertEquals("2", callback[1]);
		JSONObject data = new JSONObject(callback[2]);
		assertTrue(data.getString("token").length() > 0);
		return data;
	}

	/** Taps the dialog's Facebook button; the intent that starts Facebook's login. */
	private Intent tapFacebook() {
		Engine.clear();
		SDK.getInstance().login("");
		Ui.tap("Log in with Facebook");
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private String[] facebookAnswers(Intent started, int result, Intent data) {
		shadowOf(activity).receiveResult(started, result, data);
		return awaitGame();
	}

	private static Intent facebookLogin(Intent started, String token) {
		return FacebookLoginResults.success(started, new AccessToken(token,
				FacebookSdk.getApplicationId(), "uid" + token, List.of("user_friends"), null,
				AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600000), new Date()));
	}

	private static String implicit(Runnable call) {
		Answer answer = new Answer();
		Brasaria_Statics.mImplicitLogon = answer;
		call.run();
		return answer.await();
	}

	private static String ask(Consumer<Answer> call) {
		Answer answer = new Answer();
		call.accept(answer);
		return answer.await();
	}

	private static int accountRequests() {
		int count = 0;
		for (String path : new String[] { "login", "register", "changePwd", "bindEmail", "bindAccount",
				"getCodes", "bindMobile", "ridMobile", "changeMobile", "findPwd" }) {
			count += StandInServer.get().requests("/sdk/account/" + path).size();
		}
		return count;
	}

	private static String code(String mobile) {
		return StandInServer.get().codeFor(mobile);
	}

	private static Map<String, String> last(String path) {
		List<Map<String, String>> requests = StandInServer.get().requests(path);
		return requests.get(requests.size() - 1);
	}

	private static String unique(String prefix) {
		return prefix + System.nanoTime();
	}
}
