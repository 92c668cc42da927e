/*
 * Runnable example rather than a check: it launches MainActivity with a deeplink and creates the
 * UIApplication between create and start. It then prints the cached deeplink and every call logged
 * by NativeLog, asserting nothing.
 */
package com.dormedor.completeanatomy;

import android.content.Intent;
import android.net.Uri;

import com.dormedor.jbridge.NativeLog;
import com.dormedor.jbridge.UIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, its host here: MainActivity launches with a deeplink, the
 * UIApplication is created for it as native code would, and what reached the native stand-in is
 * printed. Run with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("completeanatomy://start"))).create();
        // Created after create() and before start(), so onStart and onResume already forward to
        // it, while the deeplink cached in onCreate is still read through it.
        UIApplication application = new UIApplication(controller.get());
        controller.start().resume().visible();
        System.out.println("Started " + controller.get() + " with the deeplink " + application.getCachedDeeplink());
        for (String call : NativeLog.calls()) {
            System.out.println("native: " + call);
        }
    }
}
