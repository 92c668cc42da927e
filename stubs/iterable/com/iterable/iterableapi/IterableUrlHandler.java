/*
 * Stand-in for the Iterable SDK, which no registry here serves: only the members this project calls,
 * doing the SDK's work in memory. No server is reached.
 */
package com.iterable.iterableapi;

import android.net.Uri;

public interface IterableUrlHandler {
    boolean handleIterableURL(Uri uri, IterableActionContext actionContext);
}
