/*
 * Checks the messaging side of the app. An incoming data message makes the messaging service fetch
 * its post and post a notification that opens SplashActivity. A token refresh subscribes to the
 * app's topic, and the application's analytics helpers record item events and screens.
 * Notifications are read back through Robolectric's notification manager shadow, and analytics
 * through the recorded event lists.
 */
package com.norvivex.skincare;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.norvivex.skincare.fcm.EmigrantFireBaseMessagingService;
import com.norvivex.skincare.fcm.FireBaseInstanceIDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications, topic subscription and analytics (jobs 15, 16, 18). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The service reads title, body and post_id from the data map. The body is the same in every
     * message.
     */
    private static RemoteMessage message(String title, String postId) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", "Read it now");
        data.put("post_id", postId);
        return new RemoteMessage(data);
    }

    @Test
    public void pushFetchesPostAndPostsNotification() throws Exception {
        Site.start();
        EmigrantFireBaseMessagingService service = Robolectric.setupService(EmigrantFireBaseMessagingService.class);
        ShadowNotificationManager nm = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        // Post 99 is sent first, and only post 5 is expected to produce a notification.
        service.onMessageReceived(message("Ghost", "99"));
        service.onMessageReceived(message("New routine", "5"));
        Site.waitFor(() -> nm.size() > 0);
        // The first notification can appear before the other message is handled. Sleeping and then
        // settling gives a late second notification time to arrive before exactly one is asserted.
        Thread.sleep(300);
        Site.waitFor(() -> true);
        List<Notification> all = nm.getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("New routine", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Read it now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
        // The saved intent is read from the shadow of the content PendingIntent, so the checks
        // cover what a tap would launch.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertTrue(tap.getDataString().endsWith("?p=5"));
    }

    @Test
    public void tokenRefreshSubscribesAndAnalyticsGetsItems() {
        // Clearing the topics first makes the contains check prove that onTokenRefresh did the
        // subscribing.
        FirebaseMessaging.getInstance().topics.clear();
        Robolectric.setupService(FireBaseInstanceIDService.class).onTokenRefresh();
        assertTrue(FirebaseMessaging.getInstance().topics.contains("Skincare-topic"));
        EmigrantApplication app = (EmigrantApplication) RuntimeEnvironment.getApplication();
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(app);
        // The arguments are event name, item name and item id, and the bundle below adds
        // content_type "Post" on top of those two.
        app.logItemEvent("FAVORITES", "Night creams", "4");
        assertEquals("FAVORITES", fa.eventNames.get(fa.eventNames.size() - 1));
        Bundle b = fa.eventParams.get(fa.eventParams.size() - 1);
        assertEquals("4", b.getString("item_id"));
        assertEquals("Night creams", b.getString("item_name"));
        assertEquals("Post", b.getString("content_type"));
        app.trackScreen("Night creams screen", null);
        assertEquals("Night creams screen", fa.screens.get(fa.screens.size() - 1));
    }
}
