/*
 * Launcher activity: on creation it runs the bridge activity's setup, then starts the Iterable
 * wrapper. initializeAnalytics, called later, creates the notification channel, starts Countly and
 * then its push support.
 */
package com.dormedor.completeanatomy;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.dormedor.jbridge.JBridgeActivity;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;
import ly.count.android.sdk.messaging.CountlyPush;

/**
 * The launcher. Iterable starts with it; analytics start only when native code calls
 * initializeAnalytics, once the user agrees.
 */
public class MainActivity extends JBridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the application context, which outlives this activity.
        IterableWrapper.start(getApplicationContext());
    }

    /**
     * Starts Countly with push. Countly posts notifications to its own channel, which it does not
     * create.
     */
    public void initializeAnalytics() {
        // Notification channels exist only from API 26; older versions have no channel to create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CountlyPush.CHANNEL_ID, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        CountlyConfig config = new CountlyConfig(getApplication(), getString(R.string.countly_app_key),
                getString(R.string.countly_server_url));
        Countly.sharedInstance().init(config);
        CountlyPush.init(getApplication(), Countly.CountlyMessagingMode.PRODUCTION);
    }
}
