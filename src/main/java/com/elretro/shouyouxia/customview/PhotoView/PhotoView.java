package com.elretro.shouyouxia.customview.PhotoView;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that can grow out of a thumbnail's place (animaFrom), shrink back into it (animaTo)
 * and, once enabled, be pinch-zoomed, dragged and double-tapped. Zoom and the animations use the
 * view's scale (pivot at its top left) and translation.
 */
public class PhotoView extends ImageView {

    private static final int ANIMA_DURATION = 300;
    private static final float MAX_SCALE = 3f;

    private boolean zoomEnabled;
    private Info pendingFrom;
    private float lastRawX;
    private float lastRawY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setPivotX(0);
        setPivotY(0);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                zoomAround(detector.getFocusX(), detector.getFocusY(), scale);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomAround(e.getX(), e.getY(), getScaleX() > 1f ? 1f : 2f);
                return true;
            }
        });
    }

    /** Turns on pinch-zoom, drag and double-tap; without it the view handles touches as an ImageView. */
    public void enable() {
        zoomEnabled = true;
    }

    /**
     * Keeps the point (x, y) of the view (in its own untransformed pixels) where it is on the
     * screen while the scale changes; at scale 1 the view returns to its place.
     */
    private void zoomAround(float x, float y, float scale) {
        float parentX = getTranslationX() + x * getScaleX();
        float parentY = getTranslationY() + y * getScaleY();
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(scale == 1f ? 0 : parentX - x * scale);
        setTranslationY(scale == 1f ? 0 : parentY - y * scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Raw coordinates, because the view's own coordinates move with its translation.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && getScaleX() > 1f) {
            setTranslationX(getTranslationX() + event.getRawX() - lastRawX);
            setTranslationY(getTranslationY() + event.getRawY() - lastRawY);
        }
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        return true;
    }

    public Info getInfo() {
        int[] location = untransformedLocation();
        RectF rect = imageRect();
        rect.offset(location[0], location[1]);
        return new Info(rect);
    }

    /**
     * The image grows from the place given by from. Before the first layout, this waits for it.
     */
    public void animaFrom(Info from) {
        if (getWidth() == 0) {
            pendingFrom = from;
            return;
        }
        animate().cancel();
        float[] target = transformTo(from);
        setScaleX(target[0]);
        setScaleY(target[0]);
        setTranslationX(target[1]);
        setTranslationY(target[2]);
        animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(ANIMA_DURATION).start();
    }

    /**
     * The image shrinks into the place given by to, then onEnd runs and the view returns to its
     * unzoomed state.
     */
    public void animaTo(Info to, final Runnable onEnd) {
        animate().cancel();
        float[] target = transformTo(to);
        animate().scaleX(target[0]).scaleY(target[0]).translationX(target[1]).translationY(target[2])
                .setDuration(ANIMA_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                onEnd.run();
                setScaleX(1f);
                setScaleY(1f);
                setTranslationX(0);
                setTranslationY(0);
            }
        }).start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingFrom != null && getWidth() != 0) {
            Info from = pendingFrom;
            pendingFrom = null;
            animaFrom(from);
        }
    }

    /**
     * Scale and translation that put this view's image over info's rectangle: widths match and
     * centres meet.
     */
    private float[] transformTo(Info info) {
        int[] location = untransformedLocation();
        RectF own = imageRect();
        own.offset(location[0], location[1]);
        if (own.width() == 0 || info.imageRect.width() == 0) {
            return new float[] {1f, 0, 0};
        }
        float scale = info.imageRect.width() / own.width();
        float translationX = info.imageRect.centerX() - location[0] - (own.centerX() - location[0]) * scale;
        float translationY = info.imageRect.centerY() - location[1] - (own.centerY() - location[1]) * scale;
        return new float[] {scale, translationX, translationY};
    }

    /** The view's top left on the screen, leaving out its own scale and translation. */
    private int[] untransformedLocation() {
        int[] location = new int[2];
        View parent = (View) getParent();
        parent.getLocationOnScreen(location);
        location[0] += getLeft() - parent.getScrollX();
        location[1] += getTop() - parent.getScrollY();
        return location;
    }

    /** The drawn part of the image in the view's own pixels. */
    private RectF imageRect() {
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return view;
        }
        RectF rect = new RectF(drawable.getBounds());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect.intersect(view) ? rect : view;
    }
}
