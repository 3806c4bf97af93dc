package brasaria.android.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.TW.Brasaria_Account_TW_Account;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.info.Brasaria_ChargeInfo;
import brasaria.android.info.Brasaria_NetInitData;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * The SDK's entry for the game: one instance, driving one channel. Its settings (channel id, the SDK
 * server's URL, the billing check's key) come from the manifest's application meta-data.
 */
public class Brasaria_Entry {
	private static final String TAG = "Entry ==> ";

	private static Brasaria_Entry mEntry;

	private final String mChannelId;
	private final String mServerUrl;
	private final Brasaria_Base_Charging mCharging = new Brasaria_FBPlay_Charging();
	/** The channel is set up by init; the host's lifecycle reaches it only from then on. */
	private boolean mChannelReady = false;

	/**
	 * An answer of the SDK server: null when it can't be reached or does not answer JSON.
	 */
	public interface Answer {
		void onAnswer(JSONObject res);
	}

	private Brasaria_Entry(Context context) {
		Bundle settings = new Bundle();
		try {
			settings = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mChannelId = settings.getString("brasaria.ChannelId", "");
		mServerUrl = settings.getString("brasaria.ServerUrl", "");
		Brasaria_Statics.SecretKey = settings.getString("brasaria.SecretKey");
		Brasaria_Statics.SecretDK = settings.getString("brasaria.SecretDK");
	}

	/**
	 * An activity given here becomes the SDK's activity, so a recreated game activity takes over.
	 */
	public static Brasaria_Entry getInstance(Context context) {
		if (context instanceof Activity) {
			Brasaria_Entry_Model.mActivity = (Activity) context;
		}
		if (mEntry == null) {
			mEntry = new Brasaria_Entry(context);
		}
		return mEntry;
	}

	public String getChannelId() {
		return mChannelId;
	}

	/**
	 * Sends form fields to the SDK server's path and waits for its answer; call it off the UI
	 * thread.
	 */
	public static JSONObject post(String path, String form) {
		String res = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(
				mEntry.mServerUrl + path, form, false, true, null, 0);
		if (res == null) {
			return null;
		}
		try {
			return new JSONObject(res);
		} catch (JSONException e) {
			Logs.i("info", TAG + path + " answered " + res);
			return null;
		}
	}

	/**
	 * post off the UI thread; the answer comes back on the UI thread.
	 */
	public static void postAsync(final String path, final String form, final Answer answer) {
		final Activity activity = Brasaria_Entry_Model.mActivity;
		new Thread() {
			public void run() {
				final JSONObject res = post(path, form);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						answer.onAnswer(res);
					}
				});
			}
		}.start();
	}

	/**
	 * The answer's status: 0 for success, the server's code for a refusal, -1 when there is no
	 * answer.
	 */
	public static int status(JSONObject res) {
		return res == null ? -1 : res.optInt("status", -1);
	}

	/**
	 * The signed-in user's token and id, "" for both before a login.
	 */
	public static String[] user() {
		Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
		return user == null ? new String[] { "", "" }
				: new String[] { user.getUserToken(), user.getUserID() };
	}

	public void Brasaria_Init(String gameId, String version, String versionCode,
			final Brasaria_CallBackListener listener) {
		Brasaria_Statics.mCallBackListener = listener;
		postAsync("init", Brasaria_Go_Http.form("game_id", gameId, "channel_id", mChannelId,
				"version", version, "version_code", versionCode), new Answer() {
			@Override
			public void onAnswer(JSONObject res) {
				if (status(res) != 0) {
					Logs.i("info", TAG + "init refused: " + res);
					listener.Brasaria_InitFail(status(res));
					return;
				}
				Brasaria_Entry_Model.getInstance().netInitData = new Brasaria_NetInitData(res);
				mCharging.Init();
				mChannelReady = true;
			}
		});
	}

	public void Brasaria_SetSpreadsCallBack(Brasaria_SpreadsCallBack callBack) {
		Brasaria_Statics.mSpreadsCallBack = callBack;
	}

	public void Brasaria_SetGameInfo(int type, String serverName, String serverId,
			String roleName, String roleId, String roleLevel, String vip) {
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		model.gameInfoType = type;
		model.serverName = serverName;
		model.serverId = serverId;
		model.roleName = roleName;
		model.roleId = roleId;
		model.roleLevel = roleLevel;
		model.vip = vip;
	}

	/**
	 * A channel that has no login of its own leaves it to the SDK's login dialog.
	 */
	public void Brasaria_Login() {
		Brasaria_Statics.IsExecute = true;
		if (!mCharging.Login()) {
			Brasaria_Account_TW_Account.Login();
		}
	}

	public void Brasaria_Logout() {
		mCharging.logout();
	}

	public void Brasaria_SwitchAccount() {
		mCharging.SwitchAccount();
		Brasaria_Login();
	}

	public void Brasaria_GoCenter() {
		if (Brasaria_Entry_Model.getInstance().userInfo == null) {
			Logs.i("info", TAG + "user center without a signed-in user");
			return;
		}
		mCharging.Goto_UserCenter();
	}

	/**
	 * Asks the billing server for an order, then lets the channel take the payment; the outcome
	 * reaches callBack.
	 */
	public void Brasaria_Pay(String productId, String price, String currency, String productName,
			String productNum, String description, String notifyUrl, String ext,
			Brasaria_PaymentCallBack callBack) {
		Brasaria_Statics.mPaymentCallBack = callBack;
		final Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		model.mChargeInfo = null;
		String[] user = user();
		postAsync("order", Brasaria_Go_Http.form("product_id", productId, "price", price,
				"currency", currency, "product_name", productName, "product_num", productNum,
				"description", description, "notify_url", notifyUrl, "ext", ext,
				"token", user[0], "user_id", user[1], "server_id", model.serverId,
				"server_name", model.serverName, "role_id", model.roleId,
				"role_name", model.roleName, "role_level", model.roleLevel, "vip", model.vip,
				"channel_id", mChannelId), new Answer() {
			@Override
			public void onAnswer(JSONObject res) {
				if (status(res) != 0) {
					Logs.i("info", TAG + "order refused: " + res);
					Brasaria_Statics.PaymentFail(status(res));
					return;
				}
				model.mChargeInfo = new Brasaria_ChargeInfo(res.optString("order_id"),
						res.optString("product_id"));
				if (!mCharging.Analysis_ChargrInfo(res) || !mCharging.Pay()) {
					Brasaria_Statics.PaymentFail(100);
				}
			}
		});
	}

	/**
	 * Sends one game log to the statistics server, off the UI thread; dropped before init.
	 */
	public void Brasaria_SendGameInfoLog(String logId, String logKey, HashMap<String, Object> map) {
		String url = Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url();
		if (url == null) {
			Logs.i("info", TAG + "log before init dropped: " + logId);
			return;
		}
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		sendLog(url + "game", Brasaria_Go_Http.form("log_id", logId, "log_key", logKey,
				"data", new JSONObject(map).toString(), "user_id", user()[1],
				"server_id", model.serverId, "role_id", model.roleId));
	}

	/**
	 * Posts a log off the UI thread; a log that does not arrive is dropped.
	 */
	public static void sendLog(final String url, final String form) {
		new Thread() {
			public void run() {
				new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(url, form,
						false, true, null, 0);
			}
		}.start();
	}

	public String Brasaria_Channel_Spreads(String... data) {
		return mCharging.Channel_Spreads(data);
	}

	public void Brasaria_onStart() {
		if (mChannelReady) {
			mCharging.onStart();
		}
	}

	public void Brasaria_onResume() {
		if (mChannelReady) {
			mCharging.onResume();
		}
	}

	public void Brasaria_onPause() {
		if (mChannelReady) {
			mCharging.onPause();
		}
	}

	public void Brasaria_onStop() {
		if (mChannelReady) {
			mCharging.onStop();
		}
	}

	public void Brasaria_onRestart() {
		if (mChannelReady) {
			mCharging.onRestart();
		}
	}

	public void Brasaria_onConfigurationChanged(Configuration newConfig) {
		if (mChannelReady) {
			mCharging.onConfigurationChanged(newConfig);
		}
	}

	public void Brasaria_onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mChannelReady) {
			mCharging.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
	}

	public void Brasaria_onNewIntent(Intent intent) {
		Brasaria_Entry_Model.mActivity.setIntent(intent);
	}

	public void Brasaria_onDestroy() {
		if (mChannelReady) {
			mChannelReady = false;
			mCharging.Destroyed();
		}
	}
}
