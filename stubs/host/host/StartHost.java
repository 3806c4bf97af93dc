// Stands in for the device at start: runs the host's part of the start command (stand-in servers,
// Play Store, the game activity, the push service it asks for, the engine's SDK init) under Robolectric.
package host;

import com.sdk.plugins.SDK;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

public class StartHost {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("start failed: " + failure.getTestHeader());
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void start() throws Exception {
			Host.launch(null);
			SDK.getInstance().init("");
			Host.await("the engine's init event", () -> Engine.lastCallback() != null);
			String[] event = Engine.lastCallback();
			System.out.println("start: engine received init event " + event[1]);
		}
	}
}
