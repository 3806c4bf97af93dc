// Stands in for the engine's native side of com.sdk.plugins.SDKPatch: hands calls to Engine.
package host;

import com.sdk.plugins.SDKPatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SDKPatch.class)
public class ShadowSDKPatch {
	@Implementation
	protected static void callback(int code, String data) {
		Engine.receive("callback", String.valueOf(code), data);
	}

	@Implementation
	protected static void setFBUrl(String key, String url) {
		Engine.receive("setFBUrl", key, url);
	}

	@Implementation
	protected static String collectCrashInfo() {
		return "";
	}
}
