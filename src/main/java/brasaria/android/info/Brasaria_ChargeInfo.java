package brasaria.android.info;

/**
 * The order that the billing server made for the running payment.
 */
public class Brasaria_ChargeInfo {
	private final String orderId;
	private final String productId;

	public Brasaria_ChargeInfo(String orderId, String productId) {
		this.orderId = orderId;
		this.productId = productId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}
}
