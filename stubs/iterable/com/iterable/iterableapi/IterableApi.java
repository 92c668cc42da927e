/*
 * Stand-in for the Iterable SDK, which no registry here serves: only the members this project calls,
 * doing the SDK's work in memory. No server is reached.
 */
package com.iterable.iterableapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

public class IterableApi {
    private static final IterableApi sharedInstance = new IterableApi();

    private final IterableInAppManager inAppManager = new IterableInAppManager(this);
    private Context context;
    IterableConfig config;
    private String email;
    private String userId;

    public static IterableApi getInstance() {
        return sharedInstance;
    }

    /**
     * The apiKey is ignored here, while the SDK sends it with its requests to Iterable's servers.
     */
    public static void initialize(Context context, String apiKey, IterableConfig config) {
        sharedInstance.context = context;
        sharedInstance.config = config;
    }

    public IterableInAppManager getInAppManager() {
        return inAppManager;
    }

    /**
     * A user is known by email or by user id: setting one clears the other.
     */
    public void setEmail(String email) {
        this.email = email;
        userId = null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        email = null;
    }

    public String getEmail() {
        return email;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Links other than https and the allowed protocols are dropped. The others go to the URL
     * handler, and one it leaves is opened in a browser.
     */
    void handleUrl(Uri uri, IterableActionSource source) {
        if (!"https".equals(uri.getScheme()) && !Arrays.asList(config.allowedProtocols).contains(uri.getScheme())) {
            return;
        }
        if (config.urlHandler == null || !config.urlHandler.handleIterableURL(uri, new IterableActionContext(source))) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
