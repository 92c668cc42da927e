/*
 * Robolectric tests of JBridgeActivity through MainActivity launched with a deeplink. They cover
 * layout pairing, lifecycle, orientation, keyboard, deeplinks, services, surface callbacks, key
 * dispatch and blocks, each checked against the exact calls logged by NativeLog. Tests that need
 * forwarding create the UIApplication between create and start.
 */
package com.dormedor.jbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.dormedor.completeanatomy.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class JBridgeActivityTest {

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("completeanatomy://start")));

    /**
     * Native creates the UIApplication once the activity is created.
     */
    private MainActivity startWithUIApplication() {
        // create runs onCreate first so the UIApplication can attach to the activity; start and
        // resume then forward to it.
        MainActivity activity = controller.create().get();
        new UIApplication(activity);
        controller.start().resume().visible();
        return activity;
    }

    @Test
    public void startShowsThePairedMainLayoutAndCachesTheDeeplink() {
        MainActivity activity = controller.setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout instanceof UIViewMainLayout);
        SurfaceView surfaceView = (SurfaceView) layout.getChildAt(0);
        // Pairing means the UISurfaceView, child 1, is registered as a callback on the holder of
        // the SurfaceView, child 0.
        assertTrue(shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().contains(layout.getChildAt(1)));
        // Without a SurfaceView the UISurfaceView stays unpaired.
        UIViewMainLayout bare = new UIViewMainLayout(activity);
        bare.addView(new UISurfaceView(activity, null));
        // A layout with a UISurfaceView but no SurfaceView must finish inflating without failing.
        bare.onFinishInflate();
        assertSame(activity, JBridgeActivity.getInstance());
        assertEquals("completeanatomy://start", new UIApplication(activity).getCachedDeeplink());
        // Nothing reaches native code, because no UIApplication existed during setup.
        assertTrue(NativeLog.calls().isEmpty());
    }

    @Test
    public void lifecycleReachesNative() {
        startWithUIApplication().onLowMemory();
        controller.pause().stop();
        controller.get().finish();
        controller.destroy();
        // One call per step: start, resume, onLowMemory, pause, stop, then destroy, which reports
        // willTerminate only because finish was called first.
        assertEquals(List.of("_willEnterForeground(0)", "_didBecomeActive(0)", "_lowMemory(0)", "_willResignActive(0)",
                "_didEnterBackground(0)", "_willTerminate(0)"), NativeLog.calls());
    }

    @Test
    public void orientationChangesReachNative() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        startWithUIApplication();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape is Configuration's orientation 2, so didChangeOrientation logs 2; subList
        // skips the foreground and active calls from startup.
        controller.configurationChange(landscape);

        // Lying on its side, twice: only the turn to another side is reported.
        for (float y : new float[]{0, 1}) {
            // Gravity along x puts the device on a side reported as 3. The second reading, tilted
            // slightly by y, rounds to the same side and is not reported again.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, y, 0}).build());
        }
        assertEquals(List.of("_didChangeOrientation(0, 2)", "_deviceSensorOrientation(0, 3)",
                "_sendOrientationNotification(0)"), NativeLog.calls().subList(2, 5));
    }

    @Test
    public void keyboardShownAndHiddenReachNative() {
        View decor = startWithUIApplication().getWindow().getDecorView();
        // The repeated 300 sends nothing because a frame is already held; 0 then sends both hide
        // calls with that same frame.
        for (int height : new int[]{300, 300, 0}) {
            decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                    .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, height)).build());
        }
        // Built the way onKeyboardChanged builds it: y is the decor height minus 300, width is the
        // decor width, height is 300.
        String frame = String.format("{0, %d, %d, 300}", decor.getHeight() - 300, decor.getWidth());
        assertEquals(List.of("_keyboardWillShow(0, " + frame + ")", "_keyboardDidShow(0, " + frame + ")",
                "_keyboardWillHide(0, " + frame + ")", "_keyboardDidHide(0, " + frame + ")"), NativeLog.calls().subList(2, 6));
    }

    @Test
    public void deeplinkArrivingWhileRunningReachesNative() {
        startWithUIApplication();
        UIApplication.cacheDeeplink("completeanatomy://cached");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("completeanatomy://later")));
        // newIntent forwards the later link straight to openDeeplink and leaves the cached one
        // unchanged.
        assertEquals("completeanatomy://cached", new UIApplication(controller.get()).getCachedDeeplink());
        assertTrue(NativeLog.calls().contains("_openDeeplink(0, completeanatomy://later)"));
    }

    @Test
    public void servicesNativeCallsOnUIApplication() {
        MainActivity activity = controller.setup().get();
        UIApplication application = new UIApplication(activity);
        application.openURL("https://example.com/a");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a", browser.getDataString());

        application.setIdleTimerDisabled(true);
        // Each setter changes only its own window flag, checked by masking the attributes.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        application.setIdleTimerDisabled(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        application.setStatusBarHidden(true);
        assertTrue(application.statusBarHidden());
        application.setStatusBarHidden(false);
        assertFalse(application.statusBarHidden());

        application.closeApplication();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void surfaceCallbacksReachNative() {
        MainActivity activity = controller.setup().get();
        SurfaceView surfaceView = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.surface_view).getParent()).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // Each callback gets created, changed and destroyed in turn. Created and changed each send
        // setSurface, whose surface shows as null under the fake holder, and destroyed sends
        // surfaceDestroyed.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
            callback.surfaceDestroyed(holder);
        }
        assertEquals(List.of("_setSurface(0, null)", "_setSurface(0, null)", "_surfaceDestroyed(0)"), NativeLog.calls());
    }

    @Test
    public void keyPressesGoThroughTheResponderChain() {
        MainActivity activity = controller.setup().get();
        // With no focused view the press starts at the UISurfaceView and ends there, giving one
        // responder, key code 29 for A and action 0 for down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));

        // A focused UIView inside the UISurfaceView passes the press on to it, which ends the chain.
        UIView focused = new UIView(activity);
        focused.setFocusableInTouchMode(true);
        ((ViewGroup) activity.findViewById(R.id.surface_view)).addView(focused);
        focused.requestFocus();
        // The focused view and the UISurfaceView give two responders, with key code 30 for B and
        // action 1 for up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
        assertEquals(List.of("_endChain(1 responders, 29, 0)", "_endChain(2 responders, 30, 1)"), NativeLog.calls());
    }

    @Test
    public void blocksRunAsyncOrSync() {
        controller.setup();
        // A second argument of 0 runs the block asynchronously; 7 runs it synchronously and passes
        // 7 along.
        new JBridgeBlock(5, 0).run();
        new JBridgeBlock(5, 7).run();
        assertEquals(List.of("_runAsyncBlock(5)", "_runSyncBlock(5, 7)"), NativeLog.calls());
    }
}
