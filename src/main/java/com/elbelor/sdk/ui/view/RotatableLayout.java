/*
 * onMeasure sizes the layout to the first child's rotated bounding box, and onLayout centres that
 * child. onLayout also rebuilds rotateMatrix when the angle or the size changed. dispatchDraw
 * rotates the canvas by customRotation, and dispatchTouchEvent maps touches through rotateMatrix.
 * setCustomRotation only sets a flag, so touch mapping follows a new angle only after the next
 * layout pass.
 */
package com.elbelor.sdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame layout that draws its first child rotated by customRotation degrees about the layout
 * centre. It also moves touch points through the opposite rotation, so a touch reaches the child
 * where it is drawn.
 */
public class RotatableLayout extends FrameLayout {

    /**
     * In degrees, in the direction Canvas.rotate uses. Negative values and values above 360 are
     * allowed.
     */
    private float customRotation;

    private final float[] viewTouchPoint = new float[2];
    private final float[] childTouchPoint = new float[2];

    /**
     * Starts true so that the first layout builds rotateMatrix. It is cleared once the matrix
     * matches the current angle.
     */
    private boolean angleChanged = true;

    /**
     * Scratch rectangles reused on every layout instead of being allocated each time.
     */
    private final RectF tempRectF1 = new RectF();
    private final RectF tempRectF2 = new RectF();

    /**
     * Rotates by -customRotation about the layout centre. onLayout writes it and
     * dispatchTouchEvent reads it.
     */
    private final Matrix rotateMatrix = new Matrix();
    private final Rect viewRectRotated = new Rect();

    public RotatableLayout(Context context) {
        super(context);
    }

    public RotatableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomRotation(float customRotation) {
        this.customRotation = customRotation;
        this.angleChanged = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View targetView = getChildView();

        if (targetView != null) {
            // At quarter turns the axes swap: the child is measured with the specs exchanged, and
            // its height becomes this layout's width. Example: at 90 or -270 degrees (abs(-270 %
            // 180) is 90), a 200x100 child gives a 100x200 layout when the specs allow.
            if (Math.abs(customRotation % 180) == 90) {
                measureChild(targetView, heightMeasureSpec, widthMeasureSpec);

                int w = resolveSize(targetView.getMeasuredHeight(), widthMeasureSpec);
                int h = resolveSize(targetView.getMeasuredWidth(), heightMeasureSpec);
                setMeasuredDimension(w, h);
            } else if (Math.abs(customRotation % 180) == 0) {
                measureChild(targetView, widthMeasureSpec, heightMeasureSpec);

                int w = resolveSize(targetView.getMeasuredWidth(), widthMeasureSpec);
                int h = resolveSize(targetView.getMeasuredHeight(), heightMeasureSpec);
                setMeasuredDimension(w, h);
            } else {
                // For other angles the child is measured unconstrained, and the layout takes its
                // rotated bounding box: w*|cos|+h*|sin| by w*|sin|+h*|cos|. Example: a 100x100
                // child at 45 degrees gives ceil(141.42) = 142 on each side.
                measureChild(targetView, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int w = (int) Math.ceil(targetView.getMeasuredWidth() * Math.abs(Math.cos(angleInRadians())) + targetView.getMeasuredHeight() * Math.abs(Math.sin(angleInRadians())));
                int h = (int) Math.ceil(targetView.getMeasuredWidth() * Math.abs(Math.sin(angleInRadians())) + targetView.getMeasuredHeight() * Math.abs(Math.cos(angleInRadians())));

                setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.w("RotatableLayout", "RotatableLayout - w: " + w + ", h: " + h);
    }

    /**
     * Only the first child is measured and positioned by this class.
     */
    private View getChildView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int viewWidth = right - left, viewHeight = bottom - top;

        // Rebuilds the matrix only when the angle was set or the bounds changed, pivoting on the
        // centre of the new size.
        if (angleChanged || changed) {
            final RectF rectOrig = tempRectF1;
            rectOrig.set(0, 0, viewWidth, viewHeight);

            final RectF rectTransformed = tempRectF2;
            rotateMatrix.setRotate(-customRotation, rectOrig.centerX(), rectOrig.centerY());
            rotateMatrix.mapRect(rectTransformed, rectOrig);
            rectTransformed.round(viewRectRotated);

            angleChanged = false;
        }

        View targetView = getChildView();

        if (targetView != null) {
            // Centres the child at its measured size. Example: a 200x100 child in a 100x200 layout
            // is placed at left -50, top 50. Its centre then matches the layout centre (50,100),
            // so the 90-degree draw rotation fits it exactly.
            final int targetViewLeft = (viewWidth - targetView.getMeasuredWidth()) / 2, targetViewTop = (viewHeight - targetView.getMeasuredHeight()) / 2;
            targetView.layout(targetViewLeft, targetViewTop, targetViewLeft + targetView.getMeasuredWidth(), targetViewTop + targetView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // At 0 degrees the canvas is left alone. Otherwise save and restore are paired so that
        // later drawing is not rotated.
        if (customRotation != 0) {
            canvas.save();
            canvas.rotate(customRotation, this.getWidth() / 2, this.getHeight() / 2);
        }
        super.dispatchDraw(canvas);
        if (customRotation != 0) {
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        viewTouchPoint[0] = event.getX();
        viewTouchPoint[1] = event.getY();

        // The point is moved through rotateMatrix, which undoes the drawing's rotation, for the
        // children. Afterwards the original location is put back, so callers see the event
        // unchanged.
        rotateMatrix.mapPoints(childTouchPoint, viewTouchPoint);
        event.setLocation(childTouchPoint[0], childTouchPoint[1]);

        final boolean result = super.dispatchTouchEvent(event);

        event.setLocation(viewTouchPoint[0], viewTouchPoint[1]);

        return result;
    }

    private double angleInRadians() {
        // Converts degrees to radians; 90 gives PI/2.
        return (customRotation * 2 * Math.PI) / 360;
    }

}
