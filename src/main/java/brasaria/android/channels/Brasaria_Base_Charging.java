package brasaria.android.channels;

import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * A payment and login channel that Brasaria_Entry drives.
 */
public abstract class Brasaria_Base_Charging {

	public abstract void Init();

	public abstract boolean Login();

	public abstract void logout();

	public abstract void SwitchAccount();

	public abstract void Goto_UserCenter();

	/**
	 * Reads the channel's part of the order that the billing server made; false when it lacks it.
	 */
	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	public abstract boolean Pay();

	public abstract String GetEnableInterface();

	public abstract String Channel_Spreads(String... data);

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	public abstract boolean Exit();

	public abstract void Destroyed();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);

	/**
	 * True when the channel pauses the game itself.
	 */
	public boolean Action_Pause() {
		return false;
	}

	/**
	 * A channel without sharing ignores it.
	 */
	public void GoSnsShare(int thirdType, String shareTitle, String shareContent,
			String shareLocalImgPath, String shareNetUrl) {
	}
}
