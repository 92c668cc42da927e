package com.dormedor.completeanatomy;

import actions.ActionSource;
import actions.UrlHandler;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.iterable.iterableapi.IterableActionContext;

import org.lorsatia.bridge.BridgedToNativeObjC;
import org.lorsatia.bridge.NativeClass;
import org.lorsatia.bridge.NativeLanguages;

@NativeClass(language = NativeLanguages.OBJC, name = "IterableURLHandler")
public class IterableURLHandler implements UrlHandler {

    @Override
    public boolean handleIterableURL(@NonNull Uri uri, @NonNull IterableActionContext context) {
        String url = uri.toString();

        // Only in-app links with the app's own scheme are handled here. Returning false leaves
        // every other URL to the SDK's default handling.
        if (context.b == ActionSource.IN_APP && url.startsWith("completeanatomy://")) {
            openDeeplink(url);
            return true;
        }

        return false;
    }

    @BridgedToNativeObjC(selector = "openDeeplink:")
    static private native void openDeeplink(String url);
}
