package brasaria.tools.android.logs;

import android.util.Log;

/**
 * The SDK's log: writes to the Android log while isShowLog is on.
 */
public class Logs {
	public static boolean isShowLog = true;

	public static void i(String tag, String msg) {
		if (isShowLog) {
			Log.i(tag, msg);
		}
	}
}
