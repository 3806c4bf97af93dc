/*
 * Combines a Facebook-side and a Google-side charging backend into one channel. Init builds and
 * initialises both, then reports init success through the shared callback listener. Payment,
 * charge-info parsing, account switching, the float frame and most lifecycle events go to the
 * Google instance. Logout, sharing and the social requests in Channel_Spreads go to the Facebook
 * instance. Init must run before any method that calls an instance without a null check.
 */
package brasaria.android.channels.FB_Play;

import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

import brasaria.android.account.TW.Brasaria_Account_TW_Account;
import brasaria.android.account.TW.Brasaria_Account_TW_BingDialog;
import brasaria.android.channels.FB.Brasaria_FB_Charging;
import brasaria.android.channels.Google.Brasaria_Google_Charging;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_FBPlay_Charging extends Brasaria_Base_Charging {
	private static final String Log = "FBPlay ==>";
	private Brasaria_FB_Charging mBrasaria_FB_Charging;
	/**
	 * Static, so every instance of this class shares one Google backend, and each Init call
	 * replaces it.
	 */
	private static Brasaria_Google_Charging mBrasaria_Google_Charging;
	/**
	 * Returns null until Init has run.
	 */
	public static Brasaria_Google_Charging getGoogle() {
		return mBrasaria_Google_Charging;
	};
	@Override
	public void Init() {
		mBrasaria_FB_Charging = new Brasaria_FB_Charging();
		mBrasaria_Google_Charging = new Brasaria_Google_Charging();
		mBrasaria_FB_Charging.Init();
		mBrasaria_Google_Charging.Init();
		// Success is reported only after both backend Init calls have returned.
		Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
	}

	@Override
	public boolean Pay() {
		// Before Init the field is null, and Pay reports false instead of throwing.
		if (mBrasaria_Google_Charging == null) {
			return false;
		} else {
			return mBrasaria_Google_Charging.Pay();
		}
	}

	@Override
	public boolean Login() {
		return false;
	}

	@Override
	public void Destroyed() {
		mBrasaria_FB_Charging.Destroyed();
		mBrasaria_Google_Charging.Destroyed();

	}

	@Override
	public void SwitchAccount() {
		mBrasaria_Google_Charging.SwitchAccount();
	}

	@Override
	public void Goto_UserCenter() {
		Logs.i("info",Log + " Goto_UserCenterGoto_UserCenter  ");
		// If check_UserTYPE is true, the user center opens at once. Otherwise the bind dialog is
		// shown first, and the user center opens only when binding succeeds.
		if (Brasaria_Account_TW_Account.check_UserTYPE()) {
			Brasaria_Account_TW_Account.UserCenter();
		} else {
			Brasaria_Account_TW_Account
					.BingAccount_Show(new Brasaria_Account_TW_BingDialog.Binding_callback() {
						@Override
						public void callback(int flag) {
							if (Brasaria_Account_TW_BingDialog.BIND_ACCOUNT_SUCCESS == flag) {
								Logs.i("info", "BindMobile_Success");
								// The login flag is set to 0 and the user info is saved before the
								// user center opens. Any other flag leaves the stored user info
								// untouched.
								Brasaria_Entry_Model.getInstance().userInfo
										.setUserLoginFlag(0);
								Brasaria_UserInfo.save(
										Brasaria_Entry_Model.mActivity,
										Brasaria_Entry_Model.getInstance().userInfo);

								Brasaria_Account_TW_Account.UserCenter();
							}
						}
					});
		}
	}

	public void logout() {
		mBrasaria_FB_Charging.logout();
	}

	@Override
	public boolean Analysis_ChargrInfo(JSONObject data) {
		return mBrasaria_Google_Charging.Analysis_ChargrInfo(data);
	}

	@Override
	public String GetEnableInterface() {
		return Brasaria_Statics.GetEnableInterface(true, false, true);
	}

	@Override
	public void ShowFloatFrame() {
		mBrasaria_Google_Charging.ShowFloatFrame();
	}

	@Override
	public void CloseFloatFrame() {
		mBrasaria_Google_Charging.CloseFloatFrame();
	}

	@Override
	public void onStart() {
		mBrasaria_Google_Charging.onStart();
		mBrasaria_FB_Charging.onStart();
	};

	public void onResume() {
		mBrasaria_Google_Charging.onResume();
	}

	public void onPause() {
		Logs.i("info",Log + " onPause =  ");
		// Pause, stop, restart and configuration changes check for null, so they can run before
		// Init. onStart and onResume dereference both backends directly.
		if(mBrasaria_Google_Charging!=null)
			mBrasaria_Google_Charging.onPause();
	}

	public void onStop() {
		if(mBrasaria_Google_Charging!=null)
			mBrasaria_Google_Charging.onStop();
	}

	public void onRestart() {
		if(mBrasaria_Google_Charging!=null)
			mBrasaria_Google_Charging.onRestart();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if(mBrasaria_Google_Charging!=null)
			mBrasaria_Google_Charging.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean Exit() {
		return false;
	}

	public String Channel_Spreads(String... data) {
		Logs.i("info","Base_Charging Channel_Spreads data =" + data[0]);

		// The request name in data[0] picks the backend. For example, "share" goes to the Facebook
		// instance, and the call returns "" whatever that backend does. Any other name returns the
		// Google instance's answer. An empty argument list throws at data[0].
		if (data[0].equals("Login") || data[0].equals("share")
				|| data[0].equals("PhotoShare")
				|| data[0].equals("GetFriendInfo")) {
			if (mBrasaria_FB_Charging == null) {
				return "";
			} else {
				mBrasaria_FB_Charging.Channel_Spreads(data);
				return "";
			}
		} else {
			if (mBrasaria_Google_Charging == null) {
				return "";
			} else {
				return mBrasaria_Google_Charging.Channel_Spreads(data);
			}
		}
	}

	@Override
	public void onActivityResultBrasariaPay(int requestCode, int resultCode,
			Intent data) {

		if(mBrasaria_Google_Charging!=null)
			mBrasaria_FB_Charging.onActivityResultBrasariaPay(requestCode,
					resultCode, data);
		// Both backends receive the same activity result, the Facebook instance first.
		if(mBrasaria_Google_Charging!=null)
			mBrasaria_Google_Charging.onActivityResultBrasariaPay(requestCode,
					resultCode, data);
	}
	@Override
	public void GoSnsShare(int thirdType, String shareTitle,
			String shareContent, String shareLocalImgPath, String shareNetUrl) {
		// Sharing goes to the Facebook instance only.
		mBrasaria_FB_Charging.GoSnsShare( thirdType,  shareTitle,
				 shareContent,  shareLocalImgPath,  shareNetUrl);
	}
}
