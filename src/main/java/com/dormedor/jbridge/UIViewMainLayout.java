/*
 * After inflation, finds a SurfaceView and a UISurfaceView among the direct children and links
 * that surface to the UISurfaceView so it follows the surface's lifecycle.
 */
package com.dormedor.jbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class UIViewMainLayout extends UIView {

    public UIViewMainLayout(Context context) {
        super(context);
    }

    public UIViewMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        SurfaceView surfaceView = null;
        UISurfaceView uiSurfaceView = null;
        // Only direct children are checked, and when several of one kind exist the last one wins.
        for(int i = 0; i < getChildCount(); i++) {
            if(getChildAt(i) instanceof SurfaceView) {
                surfaceView = (SurfaceView) getChildAt(i);
            } else if(getChildAt(i) instanceof UISurfaceView) {
                uiSurfaceView = (UISurfaceView) getChildAt(i);
            }
        }
        // Pairing is skipped when there is no UISurfaceView or no SurfaceView child.
        if(uiSurfaceView != null && surfaceView != null) {
            uiSurfaceView.setSurfaceView(surfaceView);
        }
    }

}
