/*
 * Checks that VideoPlayerDrawableUtils builds drawables with fixed intrinsic sizes and that
 * RotatableLayout measures its child and routes touches to it as rotated. Button drawables are
 * LayerDrawables whose third layer is a bitmap icon, so icon size is checked by its bitmap width.
 * The layout helper builds a layout with a single 100x40 child that records where it was touched.
 */
package com.elbelor.sdk.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.elbelor.sdk.ui.view.drawable.VideoPlayerDrawableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void assertSize(int width, int height, Drawable drawable) {
        assertEquals(width, drawable.getIntrinsicWidth());
        assertEquals(height, drawable.getIntrinsicHeight());
    }

    private static void assertIcon(int size, Drawable button) {
        // This assumes that layer 2 is a BitmapDrawable; any other layout of the button gives a
        // ClassCastException.
        Drawable icon = ((LayerDrawable) button).getDrawable(2);
        assertEquals(size, ((BitmapDrawable) icon).getBitmap().getWidth());
    }

    @Test
    public void everyDrawableComesFromItsImageOrShapes() {
        assertSize(64, 24, VideoPlayerDrawableUtils.getLaunchButtonDrawable(activity));
        assertSize(64, 24, VideoPlayerDrawableUtils.getGetAppButtonDrawable(activity));
        assertSize(48, 24, VideoPlayerDrawableUtils.getButtonBackgroundDrawable(activity));
        // The close button takes its size from its arguments rather than from a context.
        assertSize(44, 44, VideoPlayerDrawableUtils.getCloseButtonDrawable(44, 44, true));

        Drawable[] big = {VideoPlayerDrawableUtils.getReplayButtonDrawable(activity),
                VideoPlayerDrawableUtils.getPlayButtonDrawable(activity),
                VideoPlayerDrawableUtils.getPauseButtonDrawable(activity)};
        for (Drawable button : big) {
            assertSize(36, 36, button);
            assertIcon(32, button);
        }
        assertIcon(64, VideoPlayerDrawableUtils.getLaunchBigButtonDrawable(activity));
        assertIcon(64, VideoPlayerDrawableUtils.getGetAppBigButtonDrawable(activity));

        Drawable[] small = {VideoPlayerDrawableUtils.getMuteOffButtonDrawable(activity, true),
                VideoPlayerDrawableUtils.getMuteOnButtonDrawable(activity, false),
                VideoPlayerDrawableUtils.getExpandButtonDrawable(activity, true),
                VideoPlayerDrawableUtils.getCollapseButtonDrawable(activity, false)};
        for (Drawable button : small) {
            assertSize(28, 28, button);
            assertIcon(24, button);
        }
    }

    /**
     * Rotation is set before measuring so that the measurement uses the rotated bounds.
     * Unspecified specs let the layout take whatever size it asks for, and the child writes its
     * last touch point into touched.
     */
    private RotatableLayout layout(float rotation, final float[] touched) {
        RotatableLayout layout = new RotatableLayout(activity);
        View child = new View(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                touched[0] = event.getX();
                touched[1] = event.getY();
                return true;
            }
        };
        layout.addView(child, new FrameLayout.LayoutParams(100, 40));
        layout.setCustomRotation(rotation);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(unspecified, unspecified);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        return layout;
    }

    @Test
    public void rotatableLayoutMeasuresAndTouchesItsChildRotated() {
        float[] touched = new float[2];
        RotatableLayout upright = layout(90, touched);
        // At 90 degrees, the 100x40 child's width and height swap.
        assertEquals(40, upright.getMeasuredWidth());
        assertEquals(100, upright.getMeasuredHeight());

        RotatableLayout tilted = layout(30, touched);
        // At 30 degrees, the bounding box is 100·cos30 + 40·sin30 = 106.6 wide and 100·sin30 +
        // 40·cos30 = 84.6 high, rounded to 107 and 85.
        assertEquals(107, tilted.getMeasuredWidth());
        assertEquals(85, tilted.getMeasuredHeight());

        long now = SystemClock.uptimeMillis();
        // The child's point (50, 30) is drawn at (10, 50) once turned by 90 degrees.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0);
        upright.dispatchTouchEvent(down);
        assertEquals(50, touched[0], 0.01);
        assertEquals(30, touched[1], 0.01);
        // After dispatch, the caller's event still reports its own X of 10, so mapping to child
        // coordinates does not change the original event.
        assertEquals(10, down.getX(), 0.01);
    }
}
