package kof;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import com.google.android.gcm.GCMRegistrar;
import com.veltato.googlepush.CommonUtilities;
import com.veltato.pushservice.GCMIntentService;

import host.Host;
import host.StandInServer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: registration (also at the start), messages, the display broadcast,
 * unregistration.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Intent actions handed to the service directly. REGISTRATION carries errors and
	 * unregistration here, and RECEIVE carries messages and deleted-message notices.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * Builds and creates the service, then runs handleIntent on the calling thread, so its work is
	 * done when deliver returns. The unregistration test relies on this by asserting right after
	 * the call.
	 */
	private static void deliver(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	/**
	 * True when any message under the GooglePush tag contains the text. It is a substring match,
	 * so a fragment of a longer line is enough.
	 */
	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("GooglePush").stream().anyMatch(l -> l.msg.contains(text));
	}

	// The start registers on the push server once; a device registered with GCM but not on
	// the server registers again in the background at the next start.
	@Test
	public void startRegistersOnceAndRetriesWhenTheServerMissedIt() {
		StandInServer server = StandInServer.get();
		Application app = RuntimeEnvironment.getApplication();
		Host.launch(null).pause().stop().destroy();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.startsWith("APA91"));
		assertTrue(server.pushRegistered(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		// Counting after the first start gives the baseline that the second start must leave
		// unchanged.
		int registrations = server.requests("/push/register").size();

		Host.launch(null).pause().stop().destroy();
		assertEquals(registrations, server.requests("/push/register").size());
		assertTrue(logged("Device is already registered on the push server."));

		// Clearing only the server flag keeps the GCM id, which is the case the retry covers. The
		// registration then runs in the background, hence the wait.
		GCMRegistrar.setRegisteredOnServer(app, false);
		Host.launch(null);
		Host.await("registration again", () -> GCMRegistrar.isRegisteredOnServer(app));
		List<Map<String, String>> after = server.requests("/push/register");
		assertEquals(registrations + 1, after.size());
		// The new request sits at index registrations: with one earlier request the list grows to
		// two and the new one is at index 1. It carries the same id, so no new GCM registration
		// took place.
		assertEquals(regId, after.get(registrations).get("regid"));
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));
	}

	// Each noticeWay gives its own notification: 1 and 4 open AppActivity, 3 a VIEW of
	// its URI; the app name stands in for a missing title.
	@Test
	public void messagesBecomeNotifications() {
		Context app = RuntimeEnvironment.getApplication();
		deliver(message("Sale", "Gems half price", "1", null));
		// An empty title with noticeWay 3 and a URI. The next message uses noticeWay 4 with a
		// detail that is not a URI, yet it still opens AppActivity.
		deliver(message("", "A new fighter", "3", "https://kof.example/news"));
		deliver(message("Event", "Summer cup", "4", "cup"));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Map<String, Notification> byText = new HashMap<>();
		Set<Integer> ids = new HashSet<>();
		// Keyed by text because each message's content differs. The ids are collected to show that
		// no notification replaced another.
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			Notification n = posted.getNotification();
			byText.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), n);
			ids.add(posted.getId());
		}
		// With a shared id the later message would replace the earlier one among the active
		// notifications, and the counts would drop below three.
		assertEquals(3, ids.size());
		assertEquals(3, shadowOf(manager).getAllNotifications().size());
		String activity = AppActivity.class.getName();
		assertOpens(byText.get("Gems half price"), "Sale", activity);
		// The empty title is shown as KOF, the app name.
		assertOpens(byText.get("A new fighter"), "KOF", "https://kof.example/news");
		assertOpens(byText.get("Summer cup"), "Event", activity);
	}

	/**
	 * A target starting with https: is checked as a VIEW of that URI. Any other target is checked
	 * as the class name of the component the content intent starts.
	 */
	private static void assertOpens(Notification n, String title, String target) {
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		if (target.startsWith("https:")) {
			assertEquals(Intent.ACTION_VIEW, opens.getAction());
			assertEquals(Uri.parse(target), opens.getData());
		} else {
			assertEquals(target, opens.getComponent().getClassName());
		}
	}

	// Deleted messages and errors reach GoogleSDK's display receiver, until SDK.onDestroy
	// ends GoogleSDK.
	@Test
	public void deletedMessagesAndErrorsReachGoogleSDKUntilDestroy() {
		ActivityController<AppActivity> controller = Host.launch(null);
		// The total_deleted value of 3 shows up in the logged text, and the ACCOUNT_MISSING code
		// is logged as given.
		deliver(new Intent(RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		deliver(new Intent(REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		Host.await("display broadcasts", () -> logged("The push service deleted 3 pending messages.")
				&& logged("Push service error: ACCOUNT_MISSING"));

		// After destroy, a display message must no longer reach GoogleSDK's receiver, so its text
		// never appears in the log.
		controller.pause().stop().destroy();
		CommonUtilities.displayMessage(RuntimeEnvironment.getApplication(), "after the end");
		Host.await("idle", () -> true);
		assertFalse(logged("after the end"));
	}

	// Unregistering from the push service reaches the push server.
	@Test
	public void unregisteringReachesTheServer() {
		Context app = RuntimeEnvironment.getApplication();
		Host.launch(null);
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(StandInServer.get().pushRegistered(regId));

		// An unregistered extra naming the current id is handled synchronously, so the server, the
		// flag and the stored id can all be checked at once. The stored id becomes the empty
		// string.
		deliver(new Intent(REGISTRATION).putExtra("unregistered", regId));
		assertFalse(StandInServer.get().pushRegistered(regId));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	private static Intent message(String title, String content, String way, String detail) {
		return new Intent(RECEIVE).putExtra("title", title).putExtra("content", content)
				.putExtra("noticeWay", way).putExtra("wayDetail", detail);
	}
}
