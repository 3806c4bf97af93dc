package brasaria.android.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The SDK's one progress view. Call it on the UI thread.
 */
public class Brasaria_Loading {
	private static ProgressDialog mDialog;

	/**
	 * A second call while the view shows only changes its text.
	 */
	public static void show_Loading(Context context, String message, boolean cancelable) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.setMessage(message);
			return;
		}
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(message);
		mDialog.setCancelable(cancelable);
		mDialog.show();
	}

	public static void stop_Loading() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
