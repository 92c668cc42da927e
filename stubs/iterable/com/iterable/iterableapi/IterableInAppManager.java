/*
 * Stand-in for the Iterable SDK, which no registry here serves: only the members this project calls,
 * doing the SDK's work in memory. No server is reached.
 */
package com.iterable.iterableapi;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class IterableInAppManager {
    private final IterableApi api;
    private final List<IterableInAppMessage> heldMessages = new ArrayList<>();
    private boolean autoDisplayPaused;

    IterableInAppManager(IterableApi api) {
        this.api = api;
    }

    public boolean isAutoDisplayPaused() {
        return autoDisplayPaused;
    }

    /**
     * Resuming hands the messages held while paused to the in-app handler.
     */
    public void setAutoDisplayPaused(boolean paused) {
        autoDisplayPaused = paused;
        while (!autoDisplayPaused && !heldMessages.isEmpty()) {
            // The handler's SHOW or SKIP answer is discarded and nothing is displayed in this
            // stub, unlike the SDK, which shows messages answered SHOW.
            api.config.inAppHandler.onNewInApp(heldMessages.remove(0));
        }
    }

    /**
     * Where the server's sync would deliver a message: it is held while display is paused.
     */
    public void receiveMessage(IterableInAppMessage message) {
        heldMessages.add(message);
        setAutoDisplayPaused(autoDisplayPaused);
    }

    public void handleInAppClick(IterableInAppMessage message, Uri clickedUrl) {
        api.handleUrl(clickedUrl, IterableActionSource.IN_APP);
    }
}
