/*
 * Pinch gestures update a zoom matrix, and onDraw applies that matrix to the canvas before the
 * drawee paints, so the image scales about the fingers' focus point. The scale field tracks the
 * matrix's total scale, so each step can be clamped.
 */
package im.weshine.gif.ui.custom.frescozoom.zoomable;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * An image view that the user zooms with two fingers, between its fitted size and four times it.
 */
public class ZoomableDraweeView extends SimpleDraweeView {
    private final ScaleGestureDetector scaleDetector;
    /**
     * Only ever post-scaled and never reset, so it accumulates every pinch.
     */
    private final Matrix zoom = new Matrix();
    /**
     * Total scale held by zoom, kept from 1 to 4; onScale needs it because the matrix is not read
     * back.
     */
    private float scale = 1f;

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the would-be total: at scale 3.5 with factor 1.5 the total would be 5.25,
                // which is capped to 4.
                float next = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                // Scales by the ratio next/scale (4/3.5 ≈ 1.14 here), so the matrix's total
                // becomes exactly next; at a clamp the ratio is 1.
                zoom.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
                scale = next;
                invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the event is consumed, so the drawee's own handling only
        // sees touches outside a pinch.
        return scaleDetector.isInProgress() || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        int saved = canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
