package brasaria.android.pay;

import android.app.Activity;

import brasaria.android.info.Brasaria_ChargeInfo;
import brasaria.android.info.Brasaria_NetInitData;
import brasaria.android.info.Brasaria_UserInfo;

/**
 * What the SDK holds while the game runs: the game's activity, the server's init data, the
 * signed-in user, the running order and the role that Brasaria_SetGameInfo reported.
 */
public class Brasaria_Entry_Model {
	public static Activity mActivity;

	private static Brasaria_Entry_Model mModel = new Brasaria_Entry_Model();

	public Brasaria_NetInitData netInitData = new Brasaria_NetInitData();
	public Brasaria_UserInfo userInfo;
	public Brasaria_ChargeInfo mChargeInfo;

	/** 1 or 2, as the game reports it; 0 until it does. */
	public int gameInfoType;
	public String serverName = "";
	public String serverId = "";
	public String roleName = "";
	public String roleId = "";
	public String roleLevel = "";
	public String vip = "";

	private Brasaria_Entry_Model() {
	}

	public static Brasaria_Entry_Model getInstance() {
		return mModel;
	}
}
