package brasaria.android.callback;

import org.json.JSONObject;

/**
 * The outcome of an implicit login or register (the user info) and of a user-name request (the
 * server's answer).
 */
public interface Brasaria_ImplicitCallBack {
	void Brasaria_Success(JSONObject data);

	void Brasaria_Fail(int code);
}
