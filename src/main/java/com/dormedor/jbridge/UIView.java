/*
 * Layout view paired with a native UIView object through nativeObject. Press events walk up
 * through parents that are responders, and surface calls forward the handle to native code.
 */
package com.dormedor.jbridge;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Surface;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.lorsatia.bridge.BridgedObject;
import org.lorsatia.bridge.BridgedToNativeObjC;
import org.lorsatia.bridge.NativeClass;
import org.lorsatia.bridge.NativeLanguages;

/**
 * Java side of the Objective-C UIView. A press event climbs the chain of UIView parents, and the
 * last one ends it.
 */
@NativeClass(language = NativeLanguages.OBJC, name = "UIView")
public class UIView extends ConstraintLayout implements IUIView, UIResponder, BridgedObject {

    /**
     * Handle sent with every native call and collected by ChainManager.endChain; it stays 0 unless
     * set from this package or a subclass.
     */
    protected long nativeObject = 0;

    public UIView(Context context) {
        super(context);
    }

    public UIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void dispatchPressEvent(KeyEvent event, ResponderChain responderChain, ChainManager chainManager) {
        responderChain.push(this);
        // Recursion climbs while the parent is a responder; the first ancestor that is not one
        // ends the chain, so endChain runs exactly once per dispatch. Example: a focused UIView
        // inside the UISurfaceView yields a chain of two.
        if (getParent() instanceof UIResponder) {
            ((UIResponder) getParent()).dispatchPressEvent(event, responderChain, chainManager);
        } else {
            chainManager.endChain(responderChain);
        }
    }

    public void enableReportingFor(int types) {
    }

    public int[] getLocationInView() {
        return new int[4];
    }

    public Rect getViewInsets() {
        return new Rect();
    }

    @Override
    public boolean isMultipleTouchEnabled() {
        return false;
    }

    @Override
    public void release() {
    }

    public void setMultipleTouchEnabled(boolean enabled) {
    }

    public void setSurface(Surface surface) {
        // Native code receives the handle together with the new Surface; surfaceDestroyed sends
        // only the handle.
        _setSurface(nativeObject, surface);
    }

    public void surfaceDestroyed() {
        _surfaceDestroyed(nativeObject);
    }

    @BridgedToNativeObjC(selector = "_setSurface:surface:")
    private native void _setSurface(long nativeObject, Surface surface);

    @BridgedToNativeObjC(selector = "_surfaceDestroyed:")
    private native void _surfaceDestroyed(long nativeObject);
}
