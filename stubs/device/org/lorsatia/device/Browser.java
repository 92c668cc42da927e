/*
 * Stand-in for a browser app, which Robolectric's device has none of: install() tells the package
 * manager of a browser package that views web links and offers this Custom Tabs service, which binds
 * in this process. A test sends navigation events through the callbacks of the sessions it made.
 */
package org.lorsatia.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class Browser extends CustomTabsService {
    public static final List<CustomTabsSessionToken> sessions = new ArrayList<>();
    public static final List<Uri> prewarmedUrls = new ArrayList<>();

    public static void install(String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName viewer = new ComponentName(packageName, packageName + ".Viewer");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        packageManager.addActivityIfNotPresent(viewer);
        packageManager.addIntentFilterForActivity(viewer, view);

        ComponentName service = new ComponentName(packageName, Browser.class.getName());
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter(ACTION_CUSTOM_TABS_CONNECTION));
        Intent bind = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, service, Robolectric.setupService(Browser.class).onBind(bind));
    }

    @Override
    protected boolean warmup(long flags) {
        return true;
    }

    @Override
    protected boolean newSession(CustomTabsSessionToken sessionToken) {
        return sessions.add(sessionToken);
    }

    @Override
    protected boolean mayLaunchUrl(CustomTabsSessionToken sessionToken, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
        // The url argument, which the Custom Tabs API treats as the most likely one, is ignored
        // here; only the URLs of otherLikelyBundles are recorded.
        for (Bundle likely : otherLikelyBundles) {
            prewarmedUrls.add(likely.getParcelable(KEY_URL));
        }
        return true;
    }

    @Override
    protected Bundle extraCommand(String commandName, Bundle args) {
        return null;
    }

    @Override
    protected boolean updateVisuals(CustomTabsSessionToken sessionToken, Bundle bundle) {
        return false;
    }

    @Override
    protected boolean requestPostMessageChannel(CustomTabsSessionToken sessionToken, Uri postMessageOrigin) {
        return false;
    }

    @Override
    protected int postMessage(CustomTabsSessionToken sessionToken, String message, Bundle extras) {
        return RESULT_FAILURE_DISALLOWED;
    }

    @Override
    protected boolean validateRelationship(CustomTabsSessionToken sessionToken, int relation, Uri origin, Bundle extras) {
        return false;
    }

    @Override
    protected boolean receiveFile(CustomTabsSessionToken sessionToken, Uri uri, int purpose, Bundle extras) {
        return false;
    }
}
