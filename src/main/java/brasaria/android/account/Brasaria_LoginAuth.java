package brasaria.android.account;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;

/**
 * Has the SDK's login server check a channel's login (Brasaria_Statics.mHashMap_Login) and turn
 * it into the SDK's user. start() waits for the server: run it off the UI thread.
 */
public class Brasaria_LoginAuth {

	public interface OnCompleteListener {
		/**
		 * userinfo is the user info JSON: id, name, loginFlag.
		 */
		void onComplete_Success(String brasaria_token, String userinfo);

		void onComplete_Fail(int code, String message);
	}

	private final Activity mActivity;
	private final String mPlatformId;
	private final OnCompleteListener mListener;

	public Brasaria_LoginAuth(Activity activity, String platformId, OnCompleteListener listener) {
		mActivity = activity;
		mPlatformId = platformId;
		mListener = listener;
	}

	public void start() {
		HashMap<String, String> login = Brasaria_Statics.mHashMap_Login;
		JSONObject res = Brasaria_Entry.post("channel/login", Brasaria_Go_Http.form(
				"platform_id", mPlatformId, "uid", login.get("Uid"),
				"access_token", login.get("accessToken"), "nickname", login.get("NickName")));
		if (Brasaria_Entry.status(res) == 0) {
			mListener.onComplete_Success(res.optString("token"),
					res.optJSONObject("userInfo").toString());
		} else {
			mListener.onComplete_Fail(Brasaria_Entry.status(res), res == null
					? Brasaria_GetResId.GetString(mActivity, "brasaria_LoginFail_Login_Error")
					: res.optString("msg"));
		}
	}
}
