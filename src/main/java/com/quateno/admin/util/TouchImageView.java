/*
 * Draws its image through a Matrix. fit centres the image and resets the zoom whenever the
 * drawable or the size changes. The pinch listener scales around the fingers, onTouchEvent pans
 * while zoomed, and keepInside corrects the matrix after every change. scale tracks the zoom
 * relative to the fitted size, and canScrollHorizontally and ExtendedViewPager use it to decide
 * who gets a drag.
 */
package com.quateno.admin.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image, zooms it with a pinch (up to four times) and pans it while
 * zoomed, keeping the image over the view.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4;
    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so scale stays between 1 and 4: at scale 3 a factor of 2 is cut
                // to 4/3, and at scale 1 a factor of 0.5 is raised to 1.
                float factor = Math.max(1 / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1 && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            keepInside();
        }
        // last is updated on every event, down included, so each drag starts from where the finger
        // landed.
        last.set(event.getX(), event.getY());
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    /**
     * True while zoomed and some of the image lies beyond that side of the view.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF image = imageRect();
        if (scale <= 1 || image == null) {
            return false;
        }
        // The 1-pixel slack stops rounding from reporting the image as scrollable when its edge is
        // flush with the view.
        return direction < 0 ? image.left < -1 : image.right > getWidth() + 1;
    }

    private void fit() {
        Drawable drawable = getDrawable();
        // The super constructor may set a drawable before the fields are set.
        if (scaleDetector == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            // With no size yet, onSizeChanged fits the image again once layout gives one.
            return;
        }
        scale = 1;
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    private RectF imageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    // Centres the image on an axis where it is smaller than the view, else closes any gap at an edge.
    private void keepInside() {
        RectF image = imageRect();
        if (image == null) {
            return;
        }
        matrix.postTranslate(shift(image.left, image.right, getWidth()), shift(image.top, image.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            // When the image is smaller than the view, it is centred: width 60 at 10 in a 100 view
            // shifts by 10 to span 20..80.
            return (size - (end - start)) / 2 - start;
        }
        // When it is larger, any gap is pulled shut: 20..220 in 100 shifts by -20, and -150..50
        // shifts by 50; with no gap there is no shift.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
