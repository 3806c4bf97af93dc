/*
 * Gives each account request a flag and a server path, then hands its field name/value pairs to
 * send, which does the posting for all of them. Every public method goes through send. One
 * callback (mCallback) hears every answer, so the flag is the only way to tell which request an
 * answer belongs to. mActivity serves three things: the string resources, the loading view and the
 * device's ANDROID_ID.
 */
package brasaria.android.account;

import android.app.Activity;
import android.provider.Settings;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.http.Brasaria_Go_Http;

/**
 * The account server's requests. Each is sent off the UI thread while the loading view shows, and
 * its answer comes back on the UI thread through the callback, tagged with the request's flag.
 */
public class Brasaria_LoginAuthority_Net {
	/**
	 * The flags stay on the device and are never sent to the server. send only passes them back to
	 * the callback, so each value just has to differ from the others.
	 */
	public static final int FLAG_LOGIN = 0;
	public static final int FLAG_REGIST_QUICK = 9;
	public static final int FLAG_REGIST = 10;
	public static final int FLAG_CHANGE_PASSWORD = 100;
	public static final int FLAG_BIND_EMAIL = 101;
	public static final int FLAG_BIND_ACCOUNT = 102;
	public static final int FLAG_VALIDATED_CODES = 103;
	public static final int FLAG_BIND_MOBILE = 104;
	public static final int FLAG_RID_MOBILE = 105;
	public static final int FLAG_CHANGE_BIND_MOBILE = 106;
	public static final int FLAG_FIND_PWD = 107;
	public static final int FLAG_USER_NAME = 108;

	/**
	 * userinfo is the server's whole answer; for a login it holds "token" and "userInfo". A
	 * failure carries the server's code and message, or -1 when the server can't be reached.
	 */
	public interface Login_Net_callback {
		void LoginSuccess(int flag, String token, JSONObject userinfo);

		void LoginFail(int flag, int code, String errorInfo);
	}

	private final Activity mActivity;
	private final Login_Net_callback mCallback;

	public Brasaria_LoginAuthority_Net(Activity activity, Login_Net_callback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	public void Login(String name, String pwd) {
		send(FLAG_LOGIN, "account/login", "name", name, "pwd", pwd);
	}

	/**
	 * The guest of a device; an empty deviceId takes this device's.
	 */
	public void RegistQuick(String deviceId) {
		// A null deviceId is treated like an empty one and also takes this device's ANDROID_ID.
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = Settings.Secure.getString(mActivity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		send(FLAG_REGIST_QUICK, "account/quick", "device_id", deviceId);
	}

	public void Regist(String mobile, String name, String pwd, String code) {
		send(FLAG_REGIST, "account/register", "mobile", mobile, "name", name, "pwd", pwd,
				"code", code);
	}

	public void ChangePassword(String token, String userId, String newPwd) {
		send(FLAG_CHANGE_PASSWORD, "account/changePwd", "token", token, "user_id", userId,
				"new_pwd", newPwd);
	}

	public void BingEmail(String token, String userId, String email, String pwd) {
		send(FLAG_BIND_EMAIL, "account/bindEmail", "token", token, "user_id", userId,
				"email", email, "pwd", pwd);
	}

	public void BindAccount(String token, String name, String pwd) {
		send(FLAG_BIND_ACCOUNT, "account/bindAccount", "token", token, "name", name, "pwd", pwd);
	}

	/**
	 * type tells which mobile flow the code is for, e.g. "BindMobile".
	 */
	public void GetValidatedCodes(String token, String mobile, String type) {
		send(FLAG_VALIDATED_CODES, "account/getCodes", "token", token, "mobile", mobile,
				"type", type);
	}

	public void BingMobile(String token, String mobile, String code, String pwd) {
		send(FLAG_BIND_MOBILE, "account/bindMobile", "token", token, "mobile", mobile,
				"code", code, "pwd", pwd);
	}

	public void RidMobile(String token, String pwd, String code) {
		send(FLAG_RID_MOBILE, "account/ridMobile", "token", token, "pwd", pwd, "code", code);
	}

	public void ChangeBingMobile(String token, String pwd, String code, String mobile) {
		send(FLAG_CHANGE_BIND_MOBILE, "account/changeMobile", "token", token, "pwd", pwd,
				"code", code, "mobile", mobile);
	}

	public void FindPwd(String token, String name) {
		send(FLAG_FIND_PWD, "account/findPwd", "token", token, "name", name);
	}

	/**
	 * Always asks with this device's ANDROID_ID; the caller gives no id.
	 */
	public void GetUserName() {
		send(FLAG_USER_NAME, "account/getUserName", "device_id", Settings.Secure.getString(
				mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**
	 * fields alternate name, value, as in ("name", name, "pwd", pwd), and go to
	 * Brasaria_Go_Http.form in that order. flag is final so the answer below can carry it back.
	 */
	private void send(final int flag, String path, String... fields) {
		Brasaria_Loading.show_Loading(mActivity,
				Brasaria_GetResId.GetString(mActivity, "brasaria_tip_loading"), false);
		Brasaria_Entry.postAsync(path, Brasaria_Go_Http.form(fields), new Brasaria_Entry.Answer() {
			@Override
			public void onAnswer(JSONObject res) {
				// The loading view is stopped on success and on failure alike, before the callback
				// runs.
				Brasaria_Loading.stop_Loading();
				if (Brasaria_Entry.status(res) == 0) {
					// An answer with no "token" field gives an empty token. The whole answer is
					// passed on, so non-login requests read their own fields from it.
					mCallback.LoginSuccess(flag, res.optString("token"), res);
				} else {
					// status() turns a missing answer into -1, and the message then comes from
					// brasaria_LoginFail_Login_Error. An answer that has no "status" field also
					// gives -1, but its message is then read from the answer's "msg", which is ""
					// when absent.
					mCallback.LoginFail(flag, Brasaria_Entry.status(res), res == null
							? Brasaria_GetResId.GetString(mActivity, "brasaria_LoginFail_Login_Error")
							: res.optString("msg"));
				}
			}
		});
	}
}
