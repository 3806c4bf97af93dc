package brasaria.android.pay;

import android.content.Context;

public class Brasaria_GetResId {

	/**
	 * The app's string resource of that name; "" when there is none.
	 */
	public static String GetString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}
}
