/*
 * Receives each new Iterable in-app message, brings up IterableActivity to show it, and hands the
 * message over through a static setter.
 */
package com.dormedor.completeanatomy;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.dormedor.jbridge.JBridgeActivity;
import com.iterable.iterableapi.IterableInAppHandler;
import com.iterable.iterableapi.IterableInAppMessage;

public class IterableInAppWrapper implements IterableInAppHandler {

    /**
     * Built on the first message and reused for every later one.
     */
    Intent inAppIntent;

    @NonNull
    @Override
    public InAppResponse onNewInApp(@NonNull IterableInAppMessage message) {

        if (inAppIntent == null) {
            inAppIntent = new Intent(JBridgeActivity.getInstance(), IterableActivity.class);
        }
        // startActivityIfNeeded launches only when a new activity instance is needed to handle the
        // intent.
        JBridgeActivity.getInstance().startActivityIfNeeded(inAppIntent, 1);

        IterableActivity.setCurrentMessage(message);

        // SKIP keeps the SDK from displaying the message itself, since IterableActivity shows it
        // instead.
        return InAppResponse.SKIP;
    }
}
