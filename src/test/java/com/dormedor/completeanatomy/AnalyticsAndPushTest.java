/*
 * Robolectric tests for analytics started on consent. One test starts Countly with push, feeds
 * messaging-service callbacks, and checks notifications, logs and the queued token. The other
 * checks that the China launcher starts Countly only once enabled, and not on a restored start.
 * Each test begins with halt because Countly is a shared singleton that would otherwise stay
 * initialized from an earlier test.
 */
package com.dormedor.completeanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.stream.Collectors;

import ly.count.android.sdk.Countly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndPushTest {

    public static class China extends MainActivityChina {
    }

    private static String logs(String tag) {
        // Joins every message logged under the tag, one per line, so contains can search across
        // all of them.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void pushIsShownWhenCountlySentItAndTheTokenGoesToCountly() throws InterruptedException {
        Countly.sharedInstance().halt();
        Robolectric.buildActivity(MainActivity.class).setup().get().initializeAnalytics();
        CAFirebaseMessagingService service = Robolectric.setupService(CAFirebaseMessagingService.class);
        service.onNewToken("token-1");

        service.onMessageReceived(new RemoteMessage.Builder("app").setData(
                Map.of("c.i", "m1", "title", "Atlas", "message", "New chapter", "badge", "3")).build());
        // This payload lacks the c.i key, so it is not handled as Countly's: it posts nothing,
        // leaving the count at one, and produces the second log message checked below.
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(Map.of("other", "x")).build());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // No launcher here takes a badge, so trying one is logged.
        assertTrue(logs("CAFirebaseMessagingService").contains("Unable to put badge"));
        assertTrue(logs("CAFirebaseMessagingService").contains("Message wasn't sent from Countly server"));

        // Countly queues the token request ten seconds after it is given.
        String queued = "";
        // Polls every 200 ms for up to 20 seconds, reading the request queue Countly keeps in its
        // COUNTLY_STORE preferences, until the token request appears.
        for (long end = System.currentTimeMillis() + 20000; !queued.contains("android_token=token-1") && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            queued = RuntimeEnvironment.getApplication().getSharedPreferences("COUNTLY_STORE", Context.MODE_PRIVATE)
                    .getString("CONNECTIONS", "");
        }
        assertTrue(queued.contains("android_token=token-1"));
    }

    @Test
    public void chinaStartsAnalyticsOnAFreshStartOnceEnabled() {
        Countly.sharedInstance().halt();
        Robolectric.buildActivity(China.class).setup();
        assertFalse(Countly.sharedInstance().isInitialized());
        Robolectric.buildActivity(China.class).setup().get().initializeAnalytics();
        assertTrue(Countly.sharedInstance().isInitialized());

        Countly.sharedInstance().halt();
        // A non-null Bundle makes this a restored start, which does not start Countly; the fresh
        // setup after it does, because analytics were enabled earlier.
        Robolectric.buildActivity(China.class).create(new Bundle());
        assertFalse(Countly.sharedInstance().isInitialized());
        Robolectric.buildActivity(China.class).setup();
        assertTrue(Countly.sharedInstance().isInitialized());
    }
}
