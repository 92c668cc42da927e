/*
 * Ties the activity lifecycle, keyboard, orientation, deeplinks and key presses to the
 * UIApplication object. Each callback does the Android work first and forwards only if
 * setUIApplication has already been called, so the UIApplication must exist between onCreate and
 * onStart to see the whole lifecycle. The public methods below open URLs, toggle window flags,
 * finish and ask for runtime permissions.
 */
package com.dormedor.jbridge;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Hosts the native app: loads its library, shows the main layout and forwards lifecycle,
 * orientation, keyboard, deeplink and key events to the UIApplication that native code creates for
 * it. Events before that UIApplication is set are not forwarded.
 */
public class JBridgeActivity extends Activity {
    static {
        System.loadLibrary("jbridge");
    }

    /**
     * Set by every onCreate and never cleared, so it names the most recently created activity,
     * even after that one is destroyed.
     */
    private static JBridgeActivity instance;

    private UIApplication uiApplication;
    private UISurfaceView surfaceView;
    private OrientationEventListener orientationListener;
    /**
     * The side the sensor last reported, in quarter turns from the natural orientation.
     */
    private int sensorSide = -1;
    /**
     * The frame {x, y, width, height} that the keyboard covers, null while it is hidden.
     */
    private float[] keyboardFrame;
    private PermissionRequest pendingRequest;

    public static JBridgeActivity getInstance() {
        return instance;
    }

    public static int getNewId() {
        return View.generateViewId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main);
        surfaceView = findViewById(R.id.surface_view);
        // Cached rather than forwarded because no UIApplication exists yet; later links arrive
        // through onNewIntent.
        UIApplication.cacheDeeplink(getIntent().getDataString());

        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (view, insets) -> {
            // The bottom of the IME inset is the keyboard height in pixels, 0 while hidden;
            // returning the default result keeps normal inset handling.
            onKeyboardChanged(view, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
            return ViewCompat.onApplyWindowInsets(view, insets);
        });
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degrees) {
                // Rounds to the nearest quarter turn, with boundaries at 45, 135, 225 and 315
                // degrees: 350 gives 395 / 90 = 4, and 4 % 4 = 0; 100 gives 1; 270 gives 3.
                int side = (degrees + 45) / 90 % 4;
                // ORIENTATION_UNKNOWN (-1) would compute side 0, so it is excluded. sensorSide
                // starts at -1, so the first valid reading always differs, and it changes only
                // when a report is actually sent.
                if (degrees != ORIENTATION_UNKNOWN && side != sensorSide && uiApplication != null) {
                    sensorSide = side;
                    uiApplication.deviceSensorOrientation(side);
                    uiApplication.sendOrientationNotification();
                }
            }
        };
    }

    /**
     * The keyboard covers the bottom of the content by keyboardHeight pixels, 0 when hidden.
     */
    private void onKeyboardChanged(View content, int keyboardHeight) {
        if (uiApplication == null) {
            return;
        }
        // Only a change from hidden to shown is sent; a new height while the keyboard is already
        // up sends nothing. Example: content 600 wide and 1000 high with a 300-pixel keyboard
        // gives the frame {0, 700, 600, 300}.
        if (keyboardHeight > 0 && keyboardFrame == null) {
            keyboardFrame = new float[]{0, content.getHeight() - keyboardHeight, content.getWidth(), keyboardHeight};
            uiApplication.keyboardWillShow(keyboardFrame);
            uiApplication.keyboardDidShow(keyboardFrame);
        } else if (keyboardHeight == 0 && keyboardFrame != null) {
            uiApplication.keyboardWillHide(keyboardFrame);
            uiApplication.keyboardDidHide(keyboardFrame);
            keyboardFrame = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without data are ignored. A link arriving before the UIApplication exists is
        // neither forwarded nor cached.
        if (intent.getData() != null && uiApplication != null) {
            uiApplication.openDeeplink(intent.getDataString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (uiApplication != null) {
            uiApplication.willEnterForeground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationListener.enable();
        if (uiApplication != null) {
            uiApplication.didBecomeActive();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
        if (uiApplication != null) {
            uiApplication.willResignActive();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (uiApplication != null) {
            uiApplication.didEnterBackground();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false for a destroy that precedes recreation, so willTerminate is sent
        // only when the activity is really closing.
        if (isFinishing() && uiApplication != null) {
            uiApplication.willTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (uiApplication != null) {
            uiApplication.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (uiApplication != null) {
            uiApplication.didChangeOrientation(newConfig.orientation);
        }
    }

    /**
     * Key presses start at the focused UIView, else at the layout's UISurfaceView.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View focus = getWindow().getDecorView().findFocus();
        UIView responder = focus instanceof UIView ? (UIView) focus : surfaceView;
        // A fresh chain and manager are built for every event. Returning true consumes every key,
        // so the Activity's default handling, such as back finishing it, never runs.
        responder.dispatchPressEvent(event, new UIResponder.ResponderChain(), new UIResponder.ChainManager(event));
        return true;
    }

    public void setUIApplication(UIApplication uiApplication) {
        this.uiApplication = uiApplication;
    }

    public void openURL(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void setIdleTimerDisabled(boolean disabled) {
        // Posted to the UI thread, where window flags are changed. With FLAG_KEEP_SCREEN_ON as the
        // mask, only that bit is set or cleared.
        runOnUiThread(() -> getWindow().setFlags(disabled ? FLAG_KEEP_SCREEN_ON : 0, FLAG_KEEP_SCREEN_ON));
    }

    public void closeApplication() {
        finish();
    }

    public void setStatusBarHidden(boolean hidden) {
        runOnUiThread(() -> getWindow().setFlags(hidden ? FLAG_FULLSCREEN : 0, FLAG_FULLSCREEN));
    }

    public boolean statusBarHidden() {
        return (getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0;
    }

    /**
     * Asks Android for the request's permission; the answer runs its onGranted or onDenied.
     */
    public void processRequest(PermissionRequest request) {
        // Only one request is held: a second call before the answer replaces it, and the first
        // request's callbacks never run.
        pendingRequest = request;
        ActivityCompat.requestPermissions(this, new String[]{request.permission}, request.requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest request = pendingRequest;
        // An answer with another request code, or with nothing pending, is ignored and leaves
        // pendingRequest as it was.
        if (request == null || request.requestCode != requestCode) {
            return;
        }
        pendingRequest = null;
        // An empty result array counts as denied; only the first entry is checked, matching the
        // one-permission request.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        (granted ? request.onGranted : request.onDenied).run();
    }
}
