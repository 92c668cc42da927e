/*
 * Sets up the Iterable SDK and answers the Objective-C side's calls about user identity and
 * notification permission. start configures the SDK instance that the other methods reach through
 * IterableApi.getInstance(). Permission and status requests take native callback handles as longs
 * and return nothing directly. The result reaches native code through
 * updateNotificationPermissionsState, either at once or from the system dialog's outcome, except
 * when a rationale is due; that case goes to showRationale with its own handle.
 */
package com.dormedor.completeanatomy;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dormedor.jbridge.JBridgeActivity;
import com.dormedor.jbridge.PermissionRequest;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableConfig;

import java.util.UUID;

import org.lorsatia.bridge.BridgedFromNative;
import org.lorsatia.bridge.BridgedToNativeObjC;
import org.lorsatia.bridge.NativeClass;
import org.lorsatia.bridge.NativeLanguages;

@NativeClass(language = NativeLanguages.OBJC, name = "IterableAPI")
public class IterableWrapper {
    /**
     * Passed to setAllowedProtocols so that links using this scheme, which IterableURLHandler then
     * matches, are accepted.
     */
    private static final String[] customDomains = new String[]{"completeanatomy"};
    static {
        // Runs when the class is first initialized, so the native library is loaded before any
        // native method here can be called.
        System.loadLibrary("Iterable");
    }

    public static void start(@NonNull Context c) {
        // Registers the in-app handler, the URL handler and the allowed schemes, then pauses
        // automatic in-app display until native code resumes it through InAppManagerWrapper.
        IterableApi.initialize(c, "ITERABLE_API_KEY_PLACEHOLDER", new IterableConfig.Builder()
                .setInAppHandler(new IterableInAppWrapper())
                .setAllowedProtocols(customDomains)
                .setUrlHandler(new IterableURLHandler())
                .build());

        IterableApi.getInstance().getInAppManager().setAutoDisplayPaused(true);
    }

    @BridgedFromNative(language = NativeLanguages.OBJC)
    public static void setEmail(String email) {
        IterableApi.getInstance().setEmail(email);
    }

    @BridgedFromNative(language = NativeLanguages.OBJC)
    public static void setUserId(String userId) {
        // The literal "anon" is replaced by a fresh random UUID on each call, so two "anon" calls
        // produce two different user ids; null and any other value pass through unchanged.
        if (userId != null && userId.equals("anon")) {
            String uuid = UUID.randomUUID().toString();
            IterableApi.getInstance().setUserId(uuid);
        } else {
            IterableApi.getInstance().setUserId(userId);
        }
    }

    /**
     * Used as the permission request's outcome actions; each forwards its fixed result together
     * with the caller's handle.
     */
    private static void grantNotificationPermission(long callback) {
        updateNotificationPermissionsState(true, callback);
    }

    private static void denyNotificationPermission(long callback) {
        updateNotificationPermissionsState(false, callback);
    }

    /**
     * Hands the result and the callback handle, exactly as received, to the native selector.
     */
    @BridgedToNativeObjC(selector = "updateNotificationPermission:callback:")
    private static native void updateNotificationPermissionsState(boolean granted, long callback);

    @BridgedToNativeObjC(selector = "showRationale:")
    static private native void showRationale(long callback);

    /**
     * Above S_V2 (API 33 and later) POST_NOTIFICATIONS is a runtime permission and may be
     * requested. At exactly S_V2 the current enabled state is reported; for example, with
     * notifications turned off in settings, permissionCallback receives false. Below S_V2 granted
     * is always reported.
     */
    public static void requestRemoteNotificationPermission(long permissionCallback, long rationaleCallback) {
        // The application context serves the notification manager, while the activity itself is
        // needed for the rationale check and the request.
        Context context = JBridgeActivity.getInstance().getApplicationContext();
        JBridgeActivity activity = JBridgeActivity.getInstance();

        int sdk = Build.VERSION.SDK_INT;
        if(sdk > Build.VERSION_CODES.S_V2) {
            // Enabled notifications are reported granted. The system dialog is requested only when
            // they are off and no rationale is due; otherwise showRationale gets rationaleCallback.
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                updateNotificationPermissionsState(true, permissionCallback);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                PermissionRequest permissionRequest = new PermissionRequest(Manifest.permission.POST_NOTIFICATIONS,
                        null,
                        null,
                        7,
                        () -> grantNotificationPermission(permissionCallback),
                        () -> denyNotificationPermission(permissionCallback));
                activity.processRequest(permissionRequest);
            } else {
                showRationale(rationaleCallback);
            }
        } else if(sdk >= Build.VERSION_CODES.S_V2) {
            updateNotificationPermissionsState(NotificationManagerCompat.from(context).areNotificationsEnabled(), permissionCallback);
        } else {
            updateNotificationPermissionsState(true, permissionCallback);
        }
    }

    /**
     * Reports the current state without ever prompting. From S_V2 upward both branches report the
     * enabled flag, so whether a rationale is due does not change the result; below S_V2 true is
     * reported.
     */
    public static void requestPushNotificationStatus(long callback) {
        Context context = JBridgeActivity.getInstance().getApplicationContext();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > Build.VERSION_CODES.S_V2 && ActivityCompat.shouldShowRequestPermissionRationale(JBridgeActivity.getInstance(), Manifest.permission.POST_NOTIFICATIONS)) {
            boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            updateNotificationPermissionsState(enabled, callback);
        } else if(sdk >= Build.VERSION_CODES.S_V2) {
            updateNotificationPermissionsState(NotificationManagerCompat.from(context).areNotificationsEnabled(), callback);
        } else {
            updateNotificationPermissionsState(true, callback);
        }
    }

    public static void showNotificationSettings(long callback) {
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen open in its own task, and
        // EXTRA_APP_PACKAGE selects this app's page.
        Intent intent = new Intent(ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(FLAG_ACTIVITY_NEW_TASK).putExtra(
                        Settings.EXTRA_APP_PACKAGE, JBridgeActivity.getInstance().getPackageName());
        JBridgeActivity.getInstance().startActivity(intent);
        // The callback receives true as soon as the settings screen is started, not after the user
        // returns from it.
        updateNotificationPermissionsState(true, callback);
    }
}
