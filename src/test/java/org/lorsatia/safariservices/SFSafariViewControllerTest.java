package org.lorsatia.safariservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import com.dormedor.completeanatomy.MainActivity;
import com.dormedor.jbridge.NativeLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorsatia.device.Browser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SFSafariViewControllerTest {

    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Intent nextStarted() {
        // Idling the main looper first runs anything posted there, such as a launch that was
        // waiting for the service connection, before the started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void presentsInACustomTabAndReportsNavigationWhileTheDelegateIsEnabled() {
        // Firefox comes first, so it is the default browser, but it is excluded.
        Browser.install("org.mozilla.firefox");
        Browser.install("org.sample.browser");
        new SFSafariViewController(activity, "https://example.com/a").present();
        Intent tab = nextStarted();
        // The intent names the one browser that is left as its package.
        assertEquals("org.sample.browser", tab.getPackage());
        assertEquals("https://example.com/a", tab.getDataString());
        // Without a session binder, this launch did not wait for any service.
        assertNull(tab.getExtras().getBinder(CustomTabsIntent.EXTRA_SESSION));

        // With prewarmed URLs, present waits for the session of the bound service.
        SFSafariViewController.prewarmConnectionsToURLs(new ArrayList<>(List.of("https://example.com/b")));
        SFSafariViewController controller = new SFSafariViewController(activity, "https://example.com/b");
        controller.present();
        // Read without idling, nothing has started yet, because the launch is still queued behind
        // the connection.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tab = nextStarted();
        assertEquals("https://example.com/b", tab.getDataString());
        assertNotNull(tab.getExtras().getBinder(CustomTabsIntent.EXTRA_SESSION));
        // The prewarmed URL reached the service's mayLaunchUrl, which records only the URLs of the
        // other likely bundles.
        assertEquals(List.of(Uri.parse("https://example.com/b")), Browser.prewarmedUrls);

        // This is the session the bound service made first; its callback sends all the events that
        // follow, including those for the second controller.
        CustomTabsCallback callback = Browser.sessions.get(0).getCallback();
        // The events reach the controller through the main looper.
        callback.onNavigationEvent(CustomTabsCallback.NAVIGATION_FINISHED, null);
        // This first finished event is delivered before enableDelegate, so it leaves no log entry.
        shadowOf(Looper.getMainLooper()).idle();
        controller.enableDelegate();
        callback.onNavigationEvent(CustomTabsCallback.NAVIGATION_FINISHED, null);
        // A finished event logs true and a failed one logs false, which become the first two
        // entries of the expected list.
        callback.onNavigationEvent(CustomTabsCallback.NAVIGATION_FAILED, null);
        shadowOf(Looper.getMainLooper()).idle();
        controller.disableDelegate();
        // Sent after disableDelegate, the aborted event adds nothing to the log.
        callback.onNavigationEvent(CustomTabsCallback.NAVIGATION_ABORTED, null);
        controller.dismiss();
        // Dismiss shows up as a started intent for MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A second controller reuses the session, whose events then reach it.
        SFSafariViewController second = new SFSafariViewController(activity, "https://example.com/c");
        second.enableDelegate();
        second.present();
        assertEquals("https://example.com/c", nextStarted().getDataString());
        // The same callback now reaches the second controller, whose delegate is enabled, and this
        // gives the third entry, true.
        callback.onNavigationEvent(CustomTabsCallback.NAVIGATION_FINISHED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("didCompleteInitialLoad(0, true)", "didCompleteInitialLoad(0, false)",
                "didCompleteInitialLoad(0, true)"), NativeLog.calls());

        // After a disconnect the next controller binds again; when that fails, present launches at once.
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName("org.mozilla.firefox", ""));
        // From here Robolectric refuses binds for the Custom Tabs action, so the next controller's
        // bind fails.
        application.declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        new SFSafariViewController(activity, "https://example.com/d").present();
        tab = nextStarted();
        assertEquals("https://example.com/d", tab.getDataString());
        // There is no session binder, so the launch did not wait for the bind that failed.
        assertNull(tab.getExtras().getBinder(CustomTabsIntent.EXTRA_SESSION));
    }
}
