package brasaria.android.callback;

/**
 * The outcome of one account request of Brasaria_Account_Interface.
 */
public interface Brasaria_AuthorityCallBack {
	void Brasaria_Success();

	void Brasaria_Fail(int code);
}
