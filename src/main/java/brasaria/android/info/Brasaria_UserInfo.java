package brasaria.android.info;

import android.content.Context;

import org.json.JSONObject;

/**
 * The signed-in user: the SDK's token and the server's user info. loginFlag is 0 for an account
 * user and 1 for a guest.
 */
public class Brasaria_UserInfo {
	private static final String PREFS = "brasaria_userinfo";

	private String userID;
	private String userName;
	private String userToken;
	private int userLoginFlag;

	/**
	 * info is the server's "userInfo" object: id, name and loginFlag.
	 */
	public Brasaria_UserInfo(String token, JSONObject info) {
		userToken = token;
		userID = info.optString("id");
		userName = info.optString("name");
		userLoginFlag = info.optInt("loginFlag");
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserToken() {
		return userToken;
	}

	public int getUserLoginFlag() {
		return userLoginFlag;
	}

	public void setUserLoginFlag(int userLoginFlag) {
		this.userLoginFlag = userLoginFlag;
	}

	/**
	 * Keeps the user on the device, replacing the one kept before.
	 */
	public static void save(Context context, Brasaria_UserInfo info) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("id", info.userID).putString("name", info.userName)
				.putString("token", info.userToken)
				.putInt("loginFlag", info.userLoginFlag).apply();
	}
}
