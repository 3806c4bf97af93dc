// Stands in for the device that hosts the game: the host's part of a start (the stand-in servers,
// the Play Store, launching the game's activity as Android would, running the push service it asks
// for) under Robolectric, shared by the start command and the tests.
package host;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.veltato.pushservice.GCMIntentService;

import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class Host {
	public static final PlayStoreStandIn store = new PlayStoreStandIn();

	static {
		store.addProduct("gem_100", "$0.99", "100 gems", "A pouch of gems");
	}

	/**
	 * Launches the game's activity with that intent (null for the launcher's) and runs the push
	 * service that the start asks for.
	 */
	public static ActivityController<AppActivity> launch(Intent intent) {
		StandInServer.get();
		Engine.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		PlayStoreStandIn.bind(app, store);
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
		runPushService();
		return controller;
	}

	/**
	 * Runs each intent that was sent to the push service, as Android would start the service.
	 */
	public static void runPushService() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent push; (push = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		}
	}

	/**
	 * Lets the main thread run until done holds; fails after 15 s.
	 */
	public static void await(String what, BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
