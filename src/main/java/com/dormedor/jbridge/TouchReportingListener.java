/*
 * Listener for UIView instances that forwards selected touch actions to native code, with
 * coordinates relative to the view, and then lets normal touch handling continue.
 */
package com.dormedor.jbridge;

import android.view.MotionEvent;
import android.view.View;

import org.lorsatia.bridge.BridgedToNativeObjC;

/**
 * Reports the enabled kinds of touch to native code with the view's native object. Touches are
 * never consumed here, so the view's own onTouchEvent still sees them.
 */
public class TouchReportingListener implements View.OnTouchListener {

    /**
     * One bit for each MotionEvent action: 1 << ACTION_DOWN, 1 << ACTION_UP, 1 << ACTION_MOVE...
     */
    private int reportedTypes = 0;

    public void enableReportingFor(int types) {
        reportedTypes = types;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // With ACTION_DOWN 0, ACTION_UP 1 and ACTION_MOVE 2, enableReportingFor(3) reports downs
        // and ups but not moves; the default 0 reports nothing.
        if ((reportedTypes & (1 << action)) != 0) {
            _reportTouch(((UIView) view).nativeObject, action, event.getX(), event.getY());
        }
        return false;
    }

    @BridgedToNativeObjC(selector = "_reportTouch:action:x:y:")
    private native void _reportTouch(long nativeObject, int action, float x, float y);
}
