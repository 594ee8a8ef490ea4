/*
 * Runs GCMIntentService with hand-built C2DM intents while the activity is up and checks the
 * effects. These are the registration id stored in XVariables and GCMRegistrar, texts logged under
 * the BEFLY_TP tag by the activity's receiver, and notifications. awaitReceived and
 * awaitNotification poll the main looper until the effect appears.
 */
package com.zalravan.hssb.befly_mom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.zalravan.hssb.befly_mom.common.XVariables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** GCMIntentService, run as a service, with the activity's receiver listening. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() {
		App.start();
	}

	static void run(Intent intent) {
		// Calls create and then one startCommand with start id 1, as Android does for a single
		// delivered intent.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	static Intent message(String type) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(App.application(), GCMIntentService.class).putExtra("message_type", type);
	}

	static void awaitReceived(String text) {
		App.idleUntil(() -> ShadowLog.getLogsForTag("BEFLY_TP").stream().anyMatch(item -> text.equals(item.msg)));
	}

	static Notification awaitNotification(String text) {
		NotificationManager manager = (NotificationManager) App.application().getSystemService(Context.NOTIFICATION_SERVICE);
		App.idleUntil(() -> {
			List<Notification> all = shadowOf(manager).getAllNotifications();
			return all.size() == 1 && text.equals(String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		});
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void registrationIdIsStoredAndAnnounced() {
		// The registration intent the app started at launch is run back through the service, and
		// its registration_id extra is the value expected to be stored.
		Intent registration = shadowOf(App.application()).getNextStartedService();
		run(registration);
		String regId = registration.getStringExtra("registration_id");
		App.idleUntil(() -> regId.equals(XVariables.getInstance(App.application()).get("gcmid")));
		assertEquals(regId, GCMRegistrar.getRegistrationId(App.application()));
		awaitReceived("푸시 서비스에 등록되었습니다.");

		// The same intent with an error extra makes the service report the error text instead.
		run(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		awaitReceived("푸시 오류가 발생하였습니다. (SERVICE_NOT_AVAILABLE)");
		// The texts go to this app only.
		assertEquals(Set.of(App.application().getPackageName()), shadowOf(App.application()).getBroadcastIntents().stream()
				.filter(sent -> CommonUtilities.DISPLAY_MESSAGE_ACTION.equals(sent.getAction())).map(Intent::getPackage).collect(Collectors.toSet()));
	}

	@Test
	public void messagesRaiseANotificationThatOpensTheApp() {
		run(message("gcm").putExtra("msg", "새 알림장이 도착했습니다."));
		awaitReceived("새 알림장이 도착했습니다.");
		// The notification's PendingIntent opens BEFLY_MOMPMain with the text in the ms extra.
		Intent open = shadowOf(awaitNotification("새 알림장이 도착했습니다.").contentIntent).getSavedIntent();
		assertEquals(BEFLY_MOMPMain.class.getName(), open.getComponent().getClassName());
		assertEquals("새 알림장이 도착했습니다.", open.getStringExtra("ms"));

		// A deleted_messages intent yields a notification naming the total_deleted count, and
		// awaitNotification requires it to be the only one, so it replaced the earlier
		// notification.
		run(message("deleted_messages").putExtra("total_deleted", "3"));
		awaitNotification("서버에서 3개의 메시지가 삭제되었습니다.");
	}
}
