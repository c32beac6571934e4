/*
 * Tests the FCM and GCM push services under Robolectric. A message that carries
 * ElbeLor.KEY_PUSH_MESSAGE becomes one notification whose text is that value, and other messages
 * post nothing. setUp installs a PushManager listener that records deleted-message and send-error
 * callbacks in heard, in the order they occur. Notifications are read back through the shadow of
 * the system NotificationManager.
 */
package com.elbelor.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.elbelor.sdk.ElbeLor;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        ElbeLor.init(application);
        // The listener is static in PushManager, so each setUp replaces it to route callbacks into
        // the current test's list.
        PushManager.setListener(new PushManager.PushListener() {
            @Override
            public void onDeletedMessages() {
                heard.add("deleted");
            }

            @Override
            public void onSendError() {
                heard.add("sendError");
            }
        });
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void fcmShowsTheSdksPushAndLeavesOthersToTheApp() {
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);

        // The static entry point returns false for a message without the SDK key, which leaves
        // that message to the app, and it posts no notification.
        assertFalse(FcmMessagingService.onFcmMessageReceived(service,
                new RemoteMessage(Collections.singletonMap("chat", "hello"))));
        assertTrue(notifications().isEmpty());

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap(ElbeLor.KEY_PUSH_MESSAGE, "Your energy is full")));
        assertEquals(1, notifications().size());
        assertEquals("Your energy is full",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        service.onDeletedMessages();
        // The message id and exception are not passed on, since the listener methods take no
        // arguments.
        service.onSendError("m-1", new Exception("offline"));
        assertEquals(java.util.Arrays.asList("deleted", "sendError"), heard);
    }

    @Test
    public void gcmShowsTheSdksPushAndReportsDeletedMessagesAndErrors() {
        GcmMessagingService service = Robolectric.setupService(GcmMessagingService.class);
        Bundle data = new Bundle();
        data.putString("chat", "hello");
        service.onMessageReceived("sender", data);
        assertTrue(notifications().isEmpty());

        // The same bundle still holds "chat", so an extra key does not stop the SDK's push from
        // being shown.
        data.putString(ElbeLor.KEY_PUSH_MESSAGE, "A new stage opened");
        service.onMessageReceived("sender", data);
        assertEquals(1, notifications().size());

        service.onDeletedMessages();
        service.onSendError("m-1", "SERVICE_NOT_AVAILABLE");
        assertEquals(java.util.Arrays.asList("deleted", "sendError"), heard);
    }
}
