package brasaria.android.callback;

/**
 * The outcome of one Brasaria_Pay: ssid is the SDK's order id, pbid the product id.
 */
public interface Brasaria_PaymentCallBack {
	void Brasaria_PaymentSuccess(int code, String ssid, String pbid);

	void Brasaria_PaymentFail(int code, String ssid, String pbid);

	void Brasaria_OrderSuccess(int code, String ssid, String pbid);
}
