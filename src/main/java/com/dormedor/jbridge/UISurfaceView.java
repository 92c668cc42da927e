/*
 * A UIView that receives a SurfaceView's lifecycle callbacks and passes the surface on to its
 * UIView base, while reporting its own position, size and visible insets. UIViewMainLayout
 * connects it to a sibling SurfaceView through setSurfaceView. Touches go to a
 * TouchReportingListener, whose reported types are set through enableReportingFor, and
 * onTouchEvent turns a press followed by a release into a click.
 */
package com.dormedor.jbridge;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public class UISurfaceView extends UIView implements SurfaceHolder.Callback{

	private boolean pressed = false;
	private boolean multipleTouchEnabled = false;

	private SurfaceView surfaceView;

	private TouchReportingListener gestureListener;

	public UISurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureListener = new TouchReportingListener();

		// A view given no id by its layout gets one from JBridgeActivity.
		if (getId() == View.NO_ID) {
			setId(JBridgeActivity.getNewId());
		}

		setOnTouchListener(gestureListener);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Index -1 appends, and the call goes through the three-argument overload so its rules
		// apply here too.
		addView(child, -1, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// A view can have only one parent: re-adding a UISurfaceView that is already here is
		// ignored, and one held by another parent is detached first.
		if (child instanceof UISurfaceView) {
			if(child.getParent() != null && child.getParent().equals(this)) {
				return;
			} else if (child.getParent() != null) {
				((ViewGroup)child.getParent()).removeView(child);
			}

		}
		if(params == null) {
			super.addView(child, index);
		} else {
			// A child sized exactly like this view, for example 1080 by 1920 inside a 1080 by 1920
			// view, gets MATCH_PARENT instead so it keeps following later size changes; zero sizes
			// are excluded.
			if(getWidth() == params.width && getHeight() == params.height && params.width != 0 && params.height != 0) {
				params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
			}
			super.addView(child, index, params);
		}
	}

	@Override
	public void dispatchPressEvent(KeyEvent event, UIResponder.ResponderChain responderChain, UIResponder.ChainManager chainManager) {
		// Pushing itself and then ending the chain stops key presses at this view.
		responderChain.push(this);
		chainManager.endChain(responderChain);
	}

	@Override
	public void enableReportingFor(int types) {
		gestureListener.enableReportingFor(types);
	}

	@Override
	public int[] getLocationInView() {
		// Layout is x, y, width, height, with x and y made relative to the parent when the parent
		// is a View: at screen 300,500 under a parent at 100,200 this gives 200,300.
		int[] location = new int[4];
		int[] theLocation = new int[2];
		getLocationOnScreen(theLocation);
		location[0] = theLocation[0];
		location[1] = theLocation[1];
		if(getParent() != null && getParent() instanceof View) {
			int[] theParentLocation = new int[2];
			((View) getParent()).getLocationOnScreen(theParentLocation);
			location[0] = location[0] - theParentLocation[0];
			location[1] = location[1] - theParentLocation[1];
		}
		location[2] = getWidth();
		location[3] = getHeight();
		return location;
	}

	@Override
	public Rect getViewInsets() {
		Rect rect = new Rect();

		// get visible rectangle dimensions.
		if (this.getLocalVisibleRect(rect) && getWidth() > 0 && getHeight() > 0) {
			// Turns right and bottom from edge coordinates into distances from the far edges: a
			// 100 by 200 view with visible rect 0,0,100,150 yields bottom 50 and right 0.
			rect.bottom = getHeight() - rect.bottom;
			rect.right = getWidth() - rect.right;
			return rect;
		} else {
			return new Rect(0, 0, 0, 0);
		}
	}

	@Override
	public boolean isMultipleTouchEnabled() {
		return multipleTouchEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returning true on DOWN keeps the following events coming; UP counts as a click only
		// after a DOWN seen here.
		super.onTouchEvent(event);
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				return true;
			case MotionEvent.ACTION_UP:
				if(pressed){
					pressed = false;
					performClick();
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	@Override
	public void release() {
		throw new RuntimeException("Release method not implemented");
	}

	@Override
	public void setMultipleTouchEnabled(boolean enabled) {
		multipleTouchEnabled = enabled;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// Both creation and a size or format change hand the current surface over.
		setSurface(surfaceHolder.getSurface());
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		setSurface(surfaceHolder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		surfaceDestroyed();
	}

	public void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		// Registers for the surface's callbacks; the surface methods above are called only after
		// this.
		surfaceView.getHolder().addCallback(this);
	}

}
