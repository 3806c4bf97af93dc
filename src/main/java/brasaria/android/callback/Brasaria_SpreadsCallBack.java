package brasaria.android.callback;

/**
 * Answers of the channels' extra features (share, friends, product details), by id.
 */
public interface Brasaria_SpreadsCallBack {
	void Brasaria_Spreads(String id, String... arg);
}
