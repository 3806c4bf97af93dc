package brasaria.android.statistics;

import android.app.Activity;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Sends the SDK's debug logs (the steps of a payment) to the statistics server.
 */
public class Brasaria_Statistics_SendDebugLogs {
	private final Activity mActivity;

	public Brasaria_Statistics_SendDebugLogs(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Off the UI thread; dropped before init, when the statistics server is not known yet.
	 */
	public void SendLog(String tag, String text) {
		String url = Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url();
		if (url == null) {
			Logs.i("info", "SendLog before init dropped: " + tag);
			return;
		}
		Brasaria_Entry.sendLog(url + "debug", Brasaria_Go_Http.form("tag", tag, "text", text,
				"package", mActivity.getPackageName()));
	}
}
