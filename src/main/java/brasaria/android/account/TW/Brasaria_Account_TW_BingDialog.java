package brasaria.android.account.TW;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.view.Brasaria_Form;

/**
 * Turns the signed-in guest into an account user with a name and password. A failure is shown
 * and the dialog stays.
 */
public class Brasaria_Account_TW_BingDialog extends Brasaria_Form {
	/** The flag that the callback hears when the account is bound. */
	public static final int BIND_ACCOUNT_SUCCESS = 3;

	public interface Binding_callback {
		void callback(int flag);
	}

	public Brasaria_Account_TW_BingDialog(Context context, final Binding_callback callback) {
		super(context);
		setTitle(string("brasaria_bind_title"));
		final EditText name = input("brasaria_hint_name", false);
		final EditText pwd = input("brasaria_hint_pwd", true);
		button("brasaria_bind_button", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String userName = text(name);
				Brasaria_Account_Interface.Brasaria_BindAccount(userName, text(pwd),
						new Brasaria_AuthorityCallBack() {
							@Override
							public void Brasaria_Success() {
								Brasaria_Entry_Model.getInstance().userInfo.setUserName(userName);
								dismiss();
								callback.callback(BIND_ACCOUNT_SUCCESS);
							}

							@Override
							public void Brasaria_Fail(int code) {
								tell(string("brasaria_bind_fail", code));
							}
						});
			}
		});
	}
}
