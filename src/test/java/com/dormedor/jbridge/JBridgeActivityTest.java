package com.dormedor.jbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dormedor.completeanatomy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JBridgeActivityTest {

    @Test
    public void startShowsTheMainLayoutAndCachesTheDeeplink() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("completeanatomy://start"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout instanceof UIViewMainLayout);
        assertTrue(layout.getChildAt(0) instanceof SurfaceView);
        assertTrue(layout.getChildAt(1) instanceof UISurfaceView);
        assertSame(activity, JBridgeActivity.getInstance());
        assertEquals("completeanatomy://start", new UIApplication(activity).getCachedDeeplink());
        System.out.println(ShadowLog.getLogs());
    }
}
