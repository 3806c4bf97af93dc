package brasaria.android.info;

import org.json.JSONObject;

/**
 * What the SDK server answers to init: where the billing and statistics servers are. Both stay
 * null until init has succeeded.
 */
public class Brasaria_NetInitData {
	private String billing_Url;
	private String statistics_url;

	public Brasaria_NetInitData() {
	}

	public Brasaria_NetInitData(JSONObject data) {
		billing_Url = data.optString("billing_url", null);
		statistics_url = data.optString("statistics_url", null);
	}

	public String getBilling_Url() {
		return billing_Url;
	}

	public String getStatistics_url() {
		return statistics_url;
	}
}
