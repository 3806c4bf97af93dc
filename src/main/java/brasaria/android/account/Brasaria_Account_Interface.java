/*
 * Account operations all go through one lazily built Brasaria_LoginAuthority_Net. Each public
 * method first checks its input and reports a failure at once if the input is bad. Otherwise it
 * stores the caller's result callback in a matching static field of Brasaria_Statics and then
 * starts the request. Every reply comes back through mLogin_Net_callback, which switches on the
 * reply's flag to find the stored callback. So a callback must be stored before its request
 * starts, and a second request of the same kind replaces the first one's callback. mLoginFlag, set
 * by the login and registration calls, decides whether a login-type reply goes to the normal
 * handlers or to the silent one.
 */
package brasaria.android.account;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_Account_Interface {
	/**
	 * Created on first use by init() and dropped after any failed reply, so the next call builds a
	 * fresh one.
	 */
	private static Brasaria_LoginAuthority_Net mLoginAuthority_Net = null;

	private static final int Login_Flag          = 0;    // 正常登录流程
	private static final int Login_Implicit_Flag = 1;    // 静默登录流程

	/**
	 * Read when a login, quick-registration or registration reply arrives, not when the request is
	 * sent, so the most recent call that set it decides how any pending reply is routed.
	 */
	private static int mLoginFlag = Login_Flag;

	/**
	 * Only called from this class's static methods, which run after class initialization has
	 * assigned mLogin_Net_callback, so the helper is built with that listener already in place.
	 */
	private static void init() {
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(Brasaria_Entry_Model.mActivity, mLogin_Net_callback);
	}
	
	/**
	 * Sets the normal-flow flag and sends the request only when both strings pass
	 * Brasaria_Statics.IsNull and are single-byte; otherwise it reports failure code 12 with the
	 * localized error text through Brasaria_Statics.LoginFail.
	 */
	@SuppressWarnings("boxing")
	public static void Brasaria_login(String name,String pwd){
		mLoginFlag = Login_Flag;

		if(mLoginAuthority_Net == null){
			init();
		}
		if(!Brasaria_Statics.IsNull(name) && !Brasaria_Statics.IsNull(pwd))
		{
			// Length equals byte count only when every character encodes to one byte under the
			// platform charset; with Android's UTF-8 default, "abc" gives 3 and 3 and passes,
			// while "é" gives 1 and 2 and is rejected.
			if((name.length() == name.getBytes().length)&& (pwd.length() == pwd.getBytes().length))
			{
				mLoginAuthority_Net.Login(name, pwd);
			}
			else
			{
				Brasaria_Statics.LoginFail(12,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_LoginFail_Login_ErrorData"));

			}
		}
		else
		{
			Brasaria_Statics.LoginFail(12,
					Brasaria_GetResId.GetString(
					Brasaria_Entry_Model.mActivity,
					"brasaria_LoginFail_Login_ErrorData"));
		}
	}
	
	// 静默登录
	public static void Brasaria_login_Implicit(String name, String pwd) {
		// Skips every input check, and the reply is routed to Brasaria_Statics.mImplicitLogon
		// instead of LoginSuccess/LoginFail.
		mLoginFlag = Login_Implicit_Flag;

		if (mLoginAuthority_Net == null) {
			init();
		}

		mLoginAuthority_Net.Login(name, pwd);
	}
	
	/**
	 * Sends an empty string and no credentials; the reply arrives as FLAG_REGIST_QUICK and is
	 * handled like a normal login.
	 */
	@SuppressWarnings({ "boxing", "unused" })
	public static void Brasaria_Quicklogin(){
    	
		mLoginFlag = Login_Flag;
		
		if(mLoginAuthority_Net == null){
			init();
		}
		
		mLoginAuthority_Net.RegistQuick("");
	}
	
	/**
	 * Same checks as Brasaria_login, but failures report code 22; the request passes empty strings
	 * as the first and last Regist arguments.
	 */
	@SuppressWarnings({ "unused", "boxing" })
	public static void Brasaria_Regist(String name,String pwd){
		mLoginFlag = Login_Flag;

		if(mLoginAuthority_Net == null){
			init();
		}
		
		if(!Brasaria_Statics.IsNull(name) && !Brasaria_Statics.IsNull(pwd))
		{		
			if((name.length() == name.getBytes().length) && (pwd.length() == pwd.getBytes().length))
			{
				mLoginAuthority_Net.Regist("", name, pwd, "");
			}
			else
			{
				Brasaria_Statics.LoginFail(22,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_LoginFail_Login_ErrorData"));
			}
		}
		else
		{
			Brasaria_Statics.LoginFail(22,
					Brasaria_GetResId.GetString(
					Brasaria_Entry_Model.mActivity,
					"brasaria_LoginFail_Login_ErrorData"));
		}
	}

	/**
	 * Registration with no input checks; the reply follows the silent route.
	 */
	@SuppressWarnings("unused")
	public static void Brasaria_Regist_Implicit(String name, String pwd) {
		mLoginFlag = Login_Implicit_Flag;

		if (mLoginAuthority_Net == null) {
			init();
		}

		mLoginAuthority_Net.Regist("", name, pwd, "");
	}
	
	/**
	 * A null result makes this a no-op: nothing is stored, sent or reported. An empty new password
	 * reports 31 straight to the callback; otherwise the request uses the token and user ID from
	 * Brasaria_Entry_Model's userInfo.
	 */
	@SuppressWarnings({ "unused", "boxing" })
	public static void Brasaria_ChangePwd(String newUserPwd,Brasaria_AuthorityCallBack result){
		if(result != null)
		{
			// Stored before the request starts because the shared listener looks the callback up
			// here when the reply arrives.
			Brasaria_Statics.mChangePwdResult = result;

			if(mLoginAuthority_Net == null){
				init();
			}
			
			if(Brasaria_Statics.IsNull(newUserPwd))
			{
				Brasaria_Statics.mChangePwdResult.Brasaria_Fail(31);
			}
			else
			{
				mLoginAuthority_Net.ChangePassword(Brasaria_Entry_Model.getInstance()
						.userInfo.getUserToken(), Brasaria_Entry_Model
						.getInstance().userInfo.getUserID(), newUserPwd);
			}
		}
	}
	
	/**
	 * Only the email format is checked; pwd is passed through unchecked, and a bad address reports
	 * 42.
	 */
	@SuppressWarnings({ "unused", "boxing" })
	public static void Brasaria_BindEmail(String email,String pwd,Brasaria_AuthorityCallBack result){
		if(result != null)
		{
			Brasaria_Statics.mBingEmailResult = result;

			if(mLoginAuthority_Net == null){
				init();
			}
			
			if(!Brasaria_Statics.isEmail(email)){
				Brasaria_Statics.mBingEmailResult.Brasaria_Fail(42);
			}
			else
			{
				mLoginAuthority_Net.BingEmail(Brasaria_Entry_Model.getInstance()
						.userInfo.getUserToken(), Brasaria_Entry_Model
						.getInstance().userInfo.getUserID(), email, pwd);
			}
		}
	}
	
	/**
	 * Binds a user name and password against the current token; if either is missing, 42 is
	 * reported.
	 */
	@SuppressWarnings({ "unused", "boxing" })
	public static void Brasaria_BindAccount(String userName,String userPwd,Brasaria_AuthorityCallBack result)
	{
		if(result != null)
		{
			Brasaria_Statics.mBingAccountResult = result;

			if(mLoginAuthority_Net == null){
				init();
			}
			
			if(Brasaria_Statics.IsNull(userName) || Brasaria_Statics.IsNull(userPwd))
			{
				Brasaria_Statics.mBingAccountResult.Brasaria_Fail(42);
			}
			else
			{
				mLoginAuthority_Net.BindAccount(Brasaria_Entry_Model.getInstance()
						.userInfo.getUserToken(), userName, userPwd);	
			}
		}			
	}
	
	/**
	 * Shared by the three public code requests below; the purpose string each one supplies goes to
	 * GetValidatedCodes in its code parameter. An empty or non-numeric mobile reports 42.
	 */
	@SuppressWarnings({ "unused", "boxing" })
	private static void Brasaria_GetCodes(String mobile,String code,Brasaria_AuthorityCallBack result){
		if(result != null)
		{
			Brasaria_Statics.mGetValidatedResult = result;

			if(mLoginAuthority_Net == null){
				init();
			}
			
			if(Brasaria_Statics.IsNull(mobile)||(!Brasaria_Statics.isNumeric(mobile))){
				Brasaria_Statics.mGetValidatedResult.Brasaria_Fail(42);
			}
			else
			{
				mLoginAuthority_Net.GetValidatedCodes(Brasaria_Entry_Model
						.getInstance().userInfo.getUserToken(), mobile,
						code);	
			}
		}
		
	}
	
	public static void Brasaria_GetCodes_BindMobile(String mobile,Brasaria_AuthorityCallBack result)
	{
		Brasaria_GetCodes(mobile, "BindMobile", result);
	}
	
	public static void Brasaria_GetCodes_UnBindMobile(String mobile,Brasaria_AuthorityCallBack result)
	{
		Brasaria_GetCodes(mobile, "UnBindMobile", result);
	}
	
	public static void Brasaria_GetCodes_UpdateBindMobile(String mobile,Brasaria_AuthorityCallBack result)
	{
		Brasaria_GetCodes(mobile, "UpdateBindMobile", result);
	}
	
	/**
	 * Mobile, code and userPwd are all required and mobile must pass isNumeric; otherwise 42 is
	 * reported.
	 */
	@SuppressWarnings({ "unused", "boxing" })
	public static void Brasaria_BingMobile(String mobile,String code,String userPwd,Brasaria_AuthorityCallBack result){
		if(result != null)
		{
			Brasaria_Statics.mBingMobileResult = result;

			if(mLoginAuthority_Net == null){
				init();
			}
			
			if(Brasaria_Statics.IsNull(mobile)||(!Brasaria_Statics.isNumeric(mobile)) ||
					Brasaria_Statics.IsNull(code)||Brasaria_Statics.IsNull(userPwd))
			{
				Brasaria_Statics.mBingMobileResult.Brasaria_Fail(42);
			}
			else
			{
				mLoginAuthority_Net.BingMobile(Brasaria_Entry_Model
						.getInstance().userInfo.getUserToken(), mobile,
						code, userPwd);
			}
		}
	}
	
	/**
	 * Only userPwd is checked; code is passed through even when empty.
	 */
	@SuppressWarnings({ "unused", "boxing" })
	public static void Brasaria_RidMobile(String userPwd,String code,Brasaria_AuthorityCallBack result){
		if(result != null)
		{
			Brasaria_Statics.mRidMobileResult = result;

			if(mLoginAuthority_Net == null){
				init();
			}
			
			if(Brasaria_Statics.IsNull(userPwd))
			{
				Brasaria_Statics.mRidMobileResult.Brasaria_Fail(42);
			}
			else
			{
				mLoginAuthority_Net.RidMobile(Brasaria_Entry_Model.getInstance()
						.userInfo.getUserToken(), userPwd, code);
			}
		}		
	}
	
	@SuppressWarnings({ "unused", "boxing" })
	public static void Brasaria_ChangeBingMobile(String mobile,String code,String userPwd,Brasaria_AuthorityCallBack result){
		if(result != null)
		{
			Brasaria_Statics.mChangeBingMobileResult = result;

			if(mLoginAuthority_Net == null){
				init();
			}
			
			if(Brasaria_Statics.IsNull(mobile)||(!Brasaria_Statics.isNumeric(mobile)) ||
					Brasaria_Statics.IsNull(code)||Brasaria_Statics.IsNull(userPwd))
			{
				Brasaria_Statics.mChangeBingMobileResult.Brasaria_Fail(42);
			}
			else
			{
				// ChangeBingMobile takes the password before the code and the mobile last, the
				// reverse of this method's parameter order.
				mLoginAuthority_Net.ChangeBingMobile(Brasaria_Entry_Model
						.getInstance().userInfo.getUserToken(), userPwd,
						code, mobile);
			}
		}
	}
	
	/**
	 * Requests password recovery for username and sends the current userInfo token with it.
	 */
	@SuppressWarnings({ "unused", "boxing" })
	public static void Brasaria_FindPwd(String username,Brasaria_AuthorityCallBack result)
	{
		if(result != null)
		{
			Brasaria_Statics.mFindPwdResult = result;

			if(mLoginAuthority_Net == null){
				init();
			}
			
			if(Brasaria_Statics.IsNull(username))
			{
				Brasaria_Statics.mFindPwdResult.Brasaria_Fail(42);
			}
			else
			{
				mLoginAuthority_Net.FindPwd(Brasaria_Entry_Model
						.getInstance().userInfo.getUserToken(), username);
			}
		}
	}

	/**
	 * Also sets the silent flag, so a login-type reply still pending at this point would go to the
	 * silent handler; the name reply itself goes to mGetSystemUserName.
	 */
	@SuppressWarnings("unused")
	public static void Brasaria_GetUserName() {
		mLoginFlag = Login_Implicit_Flag;

		if (mLoginAuthority_Net == null) {
			init();
		}

		mLoginAuthority_Net.GetUserName();
	}
	
	/**
	 * Single listener for every request made through mLoginAuthority_Net; each flag maps to one
	 * stored callback, and a flag not listed here is ignored.
	 */
	public static Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback=new Brasaria_LoginAuthority_Net.Login_Net_callback() {
		
		@SuppressWarnings("unused")
		@Override
		public void LoginSuccess(int flag,String token, JSONObject userinfo) {
			switch (flag) {
				case Brasaria_LoginAuthority_Net.FLAG_LOGIN:
				case Brasaria_LoginAuthority_Net.FLAG_REGIST_QUICK:
				case Brasaria_LoginAuthority_Net.FLAG_REGIST: {
					JSONObject info = null;
					try {
						// Login-type replies carry the user record nested under "userInfo"; if
						// that key is missing, the exception is only printed and info stays null.
						info = userinfo.getJSONObject("userInfo");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (mLoginFlag == Login_Flag) {
						// The normal route passes the record as a JSON string together with the
						// token; the silent route passes the JSONObject itself, without the token.
						Brasaria_Statics.LoginSuccess(token, info.toString());
					} else {
						Brasaria_Statics.mImplicitLogon.Brasaria_Success(info);
					}
					break;
				}

				case Brasaria_LoginAuthority_Net.FLAG_CHANGE_PASSWORD:
					Brasaria_Statics.mChangePwdResult.Brasaria_Success();
					break;
				case Brasaria_LoginAuthority_Net.FLAG_BIND_EMAIL:
					Brasaria_Statics.mBingEmailResult.Brasaria_Success();
					break;
				case Brasaria_LoginAuthority_Net.FLAG_BIND_ACCOUNT:
					Brasaria_Statics.mBingAccountResult.Brasaria_Success();
					break;
				case Brasaria_LoginAuthority_Net.FLAG_VALIDATED_CODES:
					Brasaria_Statics.mGetValidatedResult.Brasaria_Success();
					break;
				case Brasaria_LoginAuthority_Net.FLAG_BIND_MOBILE:
					Brasaria_Statics.mBingMobileResult.Brasaria_Success();
					break;
				case Brasaria_LoginAuthority_Net.FLAG_RID_MOBILE:
					Brasaria_Statics.mRidMobileResult.Brasaria_Success();
					break;
				case Brasaria_LoginAuthority_Net.FLAG_CHANGE_BIND_MOBILE:
					Brasaria_Statics.mChangeBingMobileResult.Brasaria_Success();
					break;
				case Brasaria_LoginAuthority_Net.FLAG_FIND_PWD:
					Brasaria_Statics.mFindPwdResult.Brasaria_Success();
					break;
				case Brasaria_LoginAuthority_Net.FLAG_USER_NAME:
					// Unlike the login cases, the whole reply object is passed on, not its
					// "userInfo" part.
					Brasaria_Statics.mGetSystemUserName.Brasaria_Success(userinfo);
					break;
			default:
				break;
			}

		}
		
		@SuppressWarnings("unused")
		@Override
		public void LoginFail(int flag,int code, String errorInfo) {
			// Any failure discards the net helper, whatever the flag, so the next public call
			// rebuilds it through init().
			mLoginAuthority_Net = null;

			switch (flag) {
				case Brasaria_LoginAuthority_Net.FLAG_LOGIN:
				case Brasaria_LoginAuthority_Net.FLAG_REGIST_QUICK:
				case Brasaria_LoginAuthority_Net.FLAG_REGIST:
					if (mLoginFlag == Login_Flag) {
						Brasaria_Statics.LoginFail(code, errorInfo);
					} else {
						Brasaria_Statics.mImplicitLogon.Brasaria_Fail(code);
					}
					break;

				case Brasaria_LoginAuthority_Net.FLAG_CHANGE_PASSWORD:
					Brasaria_Statics.mChangePwdResult.Brasaria_Fail(code);
					break;
				case Brasaria_LoginAuthority_Net.FLAG_BIND_EMAIL:
					Brasaria_Statics.mBingEmailResult.Brasaria_Fail(code);
					break;
				case Brasaria_LoginAuthority_Net.FLAG_BIND_ACCOUNT:
					Brasaria_Statics.mBingAccountResult.Brasaria_Fail(code);
					break;
				case Brasaria_LoginAuthority_Net.FLAG_VALIDATED_CODES:
					Brasaria_Statics.mGetValidatedResult.Brasaria_Fail(code);
					break;
				case Brasaria_LoginAuthority_Net.FLAG_BIND_MOBILE:
					Brasaria_Statics.mBingMobileResult.Brasaria_Fail(code);
					break;
				case Brasaria_LoginAuthority_Net.FLAG_RID_MOBILE:
					Brasaria_Statics.mRidMobileResult.Brasaria_Fail(code);
					break;
				case Brasaria_LoginAuthority_Net.FLAG_CHANGE_BIND_MOBILE:
					Brasaria_Statics.mChangeBingMobileResult.Brasaria_Fail(code);
					break;
				case Brasaria_LoginAuthority_Net.FLAG_FIND_PWD:
					Brasaria_Statics.mFindPwdResult.Brasaria_Fail(code);
					break;
				case Brasaria_LoginAuthority_Net.FLAG_USER_NAME:
					Brasaria_Statics.mGetSystemUserName.Brasaria_Fail(code);
					break;
			default:
				break;
			}
		}
	};
	
}
