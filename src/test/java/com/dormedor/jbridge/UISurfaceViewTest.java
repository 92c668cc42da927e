/*
 * Checks UISurfaceView inside a MainActivity built by Robolectric. Touches become clicks, and they
 * reach the native log only for the action kinds that were enabled. The view's location and insets
 * follow its layout inside its parent. addView keeps each child under a single parent. Every test
 * makes fresh views from the activity built for its own test instance. The native log is compared
 * as a whole list, so the order in which events are dispatched matters.
 */
package com.dormedor.jbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dormedor.completeanatomy.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UISurfaceViewTest {

    /**
     * setup() takes the activity through creation, start and resume, so it is live before any view
     * is built from it.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static MotionEvent touch(int action) {
        // Builds a single-pointer event at (10, 20) with down time 0 and no meta state; only the
        // action changes between calls.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 20, 0);
    }

    @Test
    public void touchesClickAndReportTheEnabledKinds() {
        UISurfaceView view = new UISurfaceView(activity, null);
        int[] clicks = {0};
        view.setOnClickListener(v -> clicks[0]++);
        // The mask has one bit per action code. ACTION_DOWN is 0, so 1 << 0 = 1 enables downs
        // only, and an up (code 1, bit 2) is never reported.
        view.enableReportingFor(1 << MotionEvent.ACTION_DOWN);

        // An up with no down before it gives no click, so a click needs the full down-then-up
        // pair.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(0, clicks[0]);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(1, clicks[0]);
        // The trailing 10, 20 are the coordinates set by touch(); the up event, whose bit is not
        // set, leaves no entry.
        assertEquals(List.of("_reportTouch(0, 0, 10, 20)"), NativeLog.calls());

        view.setMultipleTouchEnabled(true);
        assertTrue(view.isMultipleTouchEnabled());
    }

    @Test
    public void locationAndInsetsFollowTheParent() {
        FrameLayout root = new FrameLayout(activity);
        FrameLayout parent = new FrameLayout(activity);
        UISurfaceView view = new UISurfaceView(activity, null);
        root.addView(parent);
        parent.addView(view);
        activity.setContentView(root);
        root.layout(0, 0, 300, 300);
        parent.layout(10, 10, 110, 110);
        view.layout(30, 40, 130, 190);
        // The array reads as left 30 and top 40 inside the parent, then width 130 - 30 = 100 and
        // height 190 - 40 = 150.
        assertArrayEquals(new int[]{30, 40, 100, 150}, view.getLocationInView());
        // 100 x 150 at (30, 40) in a 100 x 100 parent: 70 visible across, 60 down.
        assertEquals(new Rect(0, 0, 30, 90), view.getViewInsets());

        view.layout(200, 200, 300, 300);
        // Placed wholly outside the 100 x 100 parent, the view gets all-zero insets rather than
        // insets covering its whole size.
        assertEquals(new Rect(0, 0, 0, 0), view.getViewInsets());
    }

    @Test
    public void addViewKeepsOneParentAndStretchesFullSizeChildren() {
        UISurfaceView parent = new UISurfaceView(activity, null);
        UISurfaceView other = new UISurfaceView(activity, null);
        UISurfaceView child = new UISurfaceView(activity, null);
        parent.layout(0, 0, 100, 100);

        parent.addView(child);
        // Adding the same child again, even with new layout params, does not add a second copy.
        parent.addView(child, new ViewGroup.LayoutParams(10, 10));
        assertEquals(1, parent.getChildCount());
        // Adding the child to another view moves it there, where a plain ViewGroup would throw
        // because the child already has a parent.
        other.addView(child);
        assertEquals(0, parent.getChildCount());
        assertSame(other, child.getParent());

        FrameLayout full = new FrameLayout(activity);
        parent.addView(full, new ViewGroup.LayoutParams(100, 100));
        // Params equal to the parent's 100 x 100 size are turned into MATCH_PARENT in both
        // directions, so the child keeps filling the parent if the parent resizes.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().height);
    }
}
