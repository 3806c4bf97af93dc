// Stands in for the engine's native side of org.cocos2dx.lib.PCNetWorkHelper: hands the network status to Engine.
package host;

import org.cocos2dx.lib.PCNetWorkHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PCNetWorkHelper.class)
public class ShadowPCNetWorkHelper {
	@Implementation
	protected void nativeUpdateNetworkStatus(String status) {
		Engine.receive("networkStatus", "", status);
	}
}
