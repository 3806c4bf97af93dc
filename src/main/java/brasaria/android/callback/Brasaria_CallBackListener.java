package brasaria.android.callback;

/**
 * The game's listener for the SDK's init, login and logout outcomes, given to Brasaria_Init.
 */
public interface Brasaria_CallBackListener {
	void Brasaria_InitSuccess();

	void Brasaria_InitFail(int code);

	void Brasaria_LoginSuccess(String sign, String client_sSerial);

	void Brasaria_LoginFail(int code);

	void Brasaria_SwitchingAccount(boolean status, String sign, String client_sSerial);

	void Brasaria_LogoutSuccess();

	void Brasaria_LogoutFail(int code);

	void Brasaria_ExitGame();
}
