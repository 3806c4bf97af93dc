package brasaria.android.pay.gw;

import android.app.Dialog;
import android.content.Context;

/**
 * A payment dialog that a channel closes when it takes over the payment.
 */
public class Brasaria_GW_ShowDialog extends Dialog {

	public Brasaria_GW_ShowDialog(Context context) {
		super(context);
	}

	public void closeDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
