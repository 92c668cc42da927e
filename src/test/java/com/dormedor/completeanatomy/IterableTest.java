/*
 * Robolectric tests of the Iterable wrapper through the Opening launcher. They cover display
 * pausing and user identity, showing in-app messages and routing their links, and
 * notification-permission requests whose results reach native code as logged calls. Each test gets
 * a fresh Opening activity from the field initializer; its setup runs MainActivity.onCreate and so
 * starts the wrapper.
 */
package com.dormedor.completeanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormedor.jbridge.NativeLog;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableInAppManager;
import com.iterable.iterableapi.IterableInAppMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IterableTest {

    /**
     * Keeps the intent of startActivityIfNeeded, which Robolectric does not record.
     */
    public static class Opening extends MainActivity {
        Intent opened;

        @Override
        public boolean startActivityIfNeeded(Intent intent, int requestCode) {
            // Returning true reports the start as done without launching anything.
            opened = intent;
            return true;
        }
    }

    private final Opening activity = Robolectric.buildActivity(Opening.class).setup().get();
    private final IterableInAppManager inAppManager = IterableApi.getInstance().getInAppManager();

    @Test
    public void startPausesDisplayAndNativeSetsTheUser() {
        // Right after start the SDK's auto display is paused, so a received message is held and
        // nothing is opened.
        assertTrue(inAppManager.isAutoDisplayPaused());
        inAppManager.receiveMessage(new IterableInAppMessage("<p>held</p>"));
        assertNull(activity.opened);
        // Unpausing through InAppManagerWrapper shows the held message by opening
        // IterableActivity.
        new InAppManagerWrapper().setIsAutoDisplayPaused(false);
        assertFalse(inAppManager.isAutoDisplayPaused());
        assertEquals(IterableActivity.class.getName(), activity.opened.getComponent().getClassName());

        IterableWrapper.setEmail("reader@example.com");
        assertEquals("reader@example.com", IterableApi.getInstance().getEmail());
        // setUserId("anon") does not keep that value: each call gets a different user id, and null
        // clears it.
        IterableWrapper.setUserId("anon");
        String first = IterableApi.getInstance().getUserId();
        IterableWrapper.setUserId("anon");
        assertNotEquals("anon", first);
        assertNotEquals(first, IterableApi.getInstance().getUserId());
        IterableWrapper.setUserId(null);
        assertNull(IterableApi.getInstance().getUserId());
    }

    @Test
    public void inAppMessagesShowAndTheirAppLinksReachNative() {
        new InAppManagerWrapper().setIsAutoDisplayPaused(false);
        inAppManager.receiveMessage(new IterableInAppMessage("<p>first</p>"));
        // Built from the intent the launcher recorded, as the SDK would have launched it.
        IterableActivity shown = Robolectric.buildActivity(IterableActivity.class, activity.opened).setup().get();
        // A message received while the activity is up replaces the content of the same WebView, as
        // its last loaded data shows.
        inAppManager.receiveMessage(new IterableInAppMessage("<a href=\"completeanatomy://atlas\">Atlas</a>"));
        WebView webView = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("<a href=\"completeanatomy://atlas\">Atlas</a>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An https link opens as an outside activity and sends nothing to native code. The
        // custom-scheme link below reaches openDeeplink, and the activity finishes.
        client.shouldOverrideUrlLoading(webView, "https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(NativeLog.calls().isEmpty());
        client.shouldOverrideUrlLoading(webView, "completeanatomy://atlas");
        assertEquals(List.of("openDeeplink(completeanatomy://atlas)"), NativeLog.calls());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void notificationPermissionIsAskedAndReported() {
        // With notifications enabled, the state is reported at once as true for id 10.
        IterableWrapper.requestRemoteNotificationPermission(10, 12);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        IterableWrapper.requestPushNotificationStatus(13);
        // SDK_INT 32 is below API 33, where POST_NOTIFICATIONS became a runtime permission. With
        // notifications disabled, the call reports false for 15 without asking.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        IterableWrapper.requestRemoteNotificationPermission(15, 12);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        String[] permission = {Manifest.permission.POST_NOTIFICATIONS};
        for (int result : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            // Under API 35 the wrapper asks for POST_NOTIFICATIONS; the granted and then denied
            // answers report true and then false for 11.
            IterableWrapper.requestRemoteNotificationPermission(11, 12);
            assertEquals(permission[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // Request code 7 must match the pending request's code, or JBridgeActivity drops the
            // answer.
            activity.onRequestPermissionsResult(7, permission, new int[]{result});
        }
        // Once a rationale should be shown, the request calls showRationale with 12 instead of
        // asking again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], true);
        IterableWrapper.requestRemoteNotificationPermission(11, 12);
        IterableWrapper.requestPushNotificationStatus(13);
        // Opens the app's notification settings and reports true for 14; the final list holds
        // every report in order.
        IterableWrapper.showNotificationSettings(14);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(List.of("updateNotificationPermissionsState(true, 10)", "updateNotificationPermissionsState(false, 13)",
                "updateNotificationPermissionsState(false, 15)", "updateNotificationPermissionsState(true, 11)", "updateNotificationPermissionsState(false, 11)",
                "showRationale(12)", "updateNotificationPermissionsState(false, 13)", "updateNotificationPermissionsState(true, 14)"),
                NativeLog.calls());
    }
}
