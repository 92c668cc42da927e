package com.dormedor.completeanatomy;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

import ly.count.android.sdk.messaging.CountlyPush;

public class CAFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        //decoding push notification data
        CountlyPush.Message message = CountlyPush.decodeMessage(remoteMessage.getData());
        // A push not sent from Countly decodes to null; it and a message without a badge skip this
        // call. A false result only logs, and the notification is still shown.
        if (message != null && message.badge() != null && !ShortcutBadger.applyCount(getApplicationContext(), message.badge())) {
            Log.w("CAFirebaseMessagingService", "Unable to put badge");
        }

        //displaying notification via Countly SDK
        Boolean displayed = CountlyPush.displayMessage(getApplicationContext(), message, R.mipmap.notification, null);
        // The result has three states: null means Countly did not send the message, false means it
        // was not shown, true means it was displayed.
        if (displayed == null) {
            Log.w("CAFirebaseMessagingService", "Message wasn't sent from Countly server, so it cannot be handled by Countly SDK");
        } else if (!displayed) {
            Log.w("CAFirebaseMessagingService", "Message wasn't handled by Countly SDK because API level is too low for Notification support or because currentActivity is null (not enough lifecycle method calls)");
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        //on new token event, sending new token to the Countly server
        CountlyPush.onTokenRefresh(token);
    }
}
