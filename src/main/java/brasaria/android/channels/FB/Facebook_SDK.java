package brasaria.android.channels.FB;

import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * Facebook login and logout through the LoginManager; the outcome reaches the callback that the
 * channel registered with it.
 */
public class Facebook_SDK {
	private List<String> mReadPermissions = Arrays.asList("public_profile");

	public void setReadPermissions(String... permissions) {
		mReadPermissions = Arrays.asList(permissions);
	}

	public void Login_OnClick() {
		LoginManager.getInstance().logInWithReadPermissions(Brasaria_Entry_Model.mActivity,
				mReadPermissions);
	}

	public void Logout() {
		LoginManager.getInstance().logOut();
	}
}
