// Stands in for the Play Store's in-app billing service (the binder the client binds to):
// answers product details from a small catalog.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
	private final Map<String, Map<String, String>> catalog = new LinkedHashMap<>();

	public synchronized void addProduct(String sku, String price, String title, String description) {
		Map<String, String> product = new LinkedHashMap<>();
		product.put("productId", sku);
		product.put("type", "inapp");
		product.put("price", price);
		product.put("title", title);
		product.put("description", description);
		catalog.put(sku, product);
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		// Unlike the Play Store, which checks the asked type and can answer a nonzero code, this
		// stub ignores apiVersion, packageName and type and always answers RESPONSE_CODE 0.
		ArrayList<String> details = new ArrayList<>();
		ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus != null) {
			for (String sku : skus) {
				if (catalog.containsKey(sku)) {
					details.add(new JSONObject(catalog.get(sku)).toString());
				}
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/** Makes bindService(the Play Store billing intent) connect to this store. */
	public static void bind(Application app, PlayStoreStandIn store) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, store);
	}
}
