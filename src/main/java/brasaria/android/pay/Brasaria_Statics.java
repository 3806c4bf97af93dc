package brasaria.android.pay;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_ImplicitCallBack;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.info.Brasaria_ChargeInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * The SDK's shared state and the one way out of every login, logout and payment outcome to the
 * game. The outcomes reach the game's listeners on the UI thread.
 */
public class Brasaria_Statics {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern NUMERIC = Pattern.compile("^[0-9]+$");

	/** True while a login is running. */
	public static boolean IsExecute = false;

	/** The DES key and its id for the billing check, from the settings. */
	public static String SecretKey;
	public static String SecretDK;

	public static Brasaria_CallBackListener mCallBackListener;
	public static Brasaria_SpreadsCallBack mSpreadsCallBack;
	public static Brasaria_PaymentCallBack mPaymentCallBack;

	/** The channel's login (Uid, accessToken, NickName) that the login server checks. */
	public static HashMap<String, String> mHashMap_Login;

	public static Brasaria_ImplicitCallBack mImplicitLogon;
	public static Brasaria_ImplicitCallBack mGetSystemUserName;
	public static Brasaria_AuthorityCallBack mChangePwdResult;
	public static Brasaria_AuthorityCallBack mBingEmailResult;
	public static Brasaria_AuthorityCallBack mBingAccountResult;
	public static Brasaria_AuthorityCallBack mGetValidatedResult;
	public static Brasaria_AuthorityCallBack mBingMobileResult;
	public static Brasaria_AuthorityCallBack mRidMobileResult;
	public static Brasaria_AuthorityCallBack mChangeBingMobileResult;
	public static Brasaria_AuthorityCallBack mFindPwdResult;

	public static boolean IsNull(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isEmail(String value) {
		return value != null && EMAIL.matcher(value).matches();
	}

	public static boolean isNumeric(String value) {
		return value != null && NUMERIC.matcher(value).matches();
	}

	/**
	 * userinfo is the server's user info JSON; the user is kept and saved before the game hears
	 * of the login.
	 */
	public static void LoginSuccess(final String token, final String userinfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IsExecute = false;
				Brasaria_Loading.stop_Loading();
				try {
					Brasaria_Entry_Model.getInstance().userInfo = new Brasaria_UserInfo(
							token, new JSONObject(userinfo));
					Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity,
							Brasaria_Entry_Model.getInstance().userInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mCallBackListener.Brasaria_LoginSuccess(token, userinfo);
			}
		});
	}

	public static void LoginFail(final int code, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logs.i("info", "LoginFail code = " + code + " msg = " + msg);
				IsExecute = false;
				Brasaria_Loading.stop_Loading();
				mCallBackListener.Brasaria_LoginFail(code);
			}
		});
	}

	public static void LogoutSuccess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Entry_Model.getInstance().userInfo = null;
				mCallBackListener.Brasaria_LogoutSuccess();
			}
		});
	}

	public static void PaymentSuccess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Loading.stop_Loading();
				Brasaria_ChargeInfo order = Brasaria_Entry_Model.getInstance().mChargeInfo;
				mPaymentCallBack.Brasaria_PaymentSuccess(0, order.getOrderId(),
						order.getProductId());
			}
		});
	}

	/**
	 * The order id and product id are null when no order was made.
	 */
	public static void PaymentFail(final int code) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Loading.stop_Loading();
				Brasaria_ChargeInfo order = Brasaria_Entry_Model.getInstance().mChargeInfo;
				mPaymentCallBack.Brasaria_PaymentFail(code,
						order == null ? null : order.getOrderId(),
						order == null ? null : order.getProductId());
			}
		});
	}

	/**
	 * What a channel offers, e.g. {"pay":true,"floatFrame":false,"share":true}.
	 */
	public static String GetEnableInterface(boolean pay, boolean floatFrame, boolean share) {
		JSONObject data = new JSONObject();
		try {
			data.put("pay", pay);
			data.put("floatFrame", floatFrame);
			data.put("share", share);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	private static void runOnUiThread(Runnable task) {
		Brasaria_Entry_Model.mActivity.runOnUiThread(task);
	}
}
