/*
 * Decides which URLs tapped in Iterable messages the app handles itself. Deep links from in-app
 * messages go to native code, and every other URL is left to the SDK.
 */
package com.dormedor.completeanatomy;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.iterable.iterableapi.IterableActionContext;
import com.iterable.iterableapi.IterableActionSource;
import com.iterable.iterableapi.IterableUrlHandler;

import org.lorsatia.bridge.BridgedToNativeObjC;
import org.lorsatia.bridge.NativeClass;
import org.lorsatia.bridge.NativeLanguages;

@NativeClass(language = NativeLanguages.OBJC, name = "IterableURLHandler")
public class IterableURLHandler implements IterableUrlHandler {

    @Override
    public boolean handleIterableURL(@NonNull Uri uri, @NonNull IterableActionContext context) {
        String url = uri.toString();

        if (context.source == IterableActionSource.IN_APP && url.startsWith("completeanatomy://")) {
            openDeeplink(url);
            return true;
        }

        return false;
    }

    @BridgedToNativeObjC(selector = "openDeeplink:")
    static private native void openDeeplink(String url);
}
