package brasaria.android.account.TW;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Form;

/**
 * The SDK's own account screens: the login dialog, the user center and the guest's bind dialog.
 */
public class Brasaria_Account_TW_Account {

	/**
	 * Facebook, an account (log in or register) or a guest. The dialog closes when one is chosen;
	 * the login's outcome reaches the game through the login listener, and so does a dialog
	 * closed without a choice (code 11).
	 */
	public static void Login() {
		final Brasaria_Form form = new Brasaria_Form(Brasaria_Entry_Model.mActivity);
		form.setTitle(form.string("brasaria_login_title"));
		final EditText name = form.input("brasaria_hint_name", false);
		final EditText pwd = form.input("brasaria_hint_pwd", true);
		form.button("brasaria_login_account", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				form.dismiss();
				Brasaria_Account_Interface.Brasaria_login(Brasaria_Form.text(name),
						Brasaria_Form.text(pwd));
			}
		});
		form.button("brasaria_login_regist", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				form.dismiss();
				Brasaria_Account_Interface.Brasaria_Regist(Brasaria_Form.text(name),
						Brasaria_Form.text(pwd));
			}
		});
		form.button("brasaria_login_facebook", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				form.dismiss();
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
						.Brasaria_Channel_Spreads("Login");
			}
		});
		form.button("brasaria_login_guest", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				form.dismiss();
				Brasaria_Account_Interface.Brasaria_Quicklogin();
			}
		});
		form.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Brasaria_Statics.LoginFail(11, form.string("brasaria_LoginFail_Login_Cancel"));
			}
		});
		form.show();
	}

	/**
	 * True for an account user, false for a guest or when nobody is signed in.
	 */
	public static boolean check_UserTYPE() {
		Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
		return user != null && user.getUserLoginFlag() == 0;
	}

	/**
	 * The signed-in account's name and a new password to set.
	 */
	public static void UserCenter() {
		final Brasaria_Form form = new Brasaria_Form(Brasaria_Entry_Model.mActivity);
		form.setTitle(form.string("brasaria_usercenter_title",
				Brasaria_Entry_Model.getInstance().userInfo.getUserName()));
		final EditText pwd = form.input("brasaria_hint_newpwd", true);
		form.button("brasaria_usercenter_changepwd", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_Account_Interface.Brasaria_ChangePwd(Brasaria_Form.text(pwd),
						new Brasaria_AuthorityCallBack() {
							@Override
							public void Brasaria_Success() {
								form.tell(form.string("brasaria_changepwd_success"));
								form.dismiss();
							}

							@Override
							public void Brasaria_Fail(int code) {
								form.tell(form.string("brasaria_changepwd_fail", code));
							}
						});
			}
		});
		form.show();
	}

	public static void BingAccount_Show(Brasaria_Account_TW_BingDialog.Binding_callback callback) {
		new Brasaria_Account_TW_BingDialog(Brasaria_Entry_Model.mActivity, callback).show();
	}
}
