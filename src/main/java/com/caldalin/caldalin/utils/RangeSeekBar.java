/*
 * Draws a track with one or two thumbs and lets the user drag them. The selected values are kept
 * as doubles, and the setters clamp them so absoluteMin ≤ selectedMin ≤ selectedMax ≤ absoluteMax.
 * toX and fromX convert between values and pixel positions on the track between left() and
 * right(). onTouchEvent picks a thumb on ACTION_DOWN. On each move or release it turns the touch x
 * back into a value, rounds it through toValue, stores it with a setter and calls
 * notifyValuesChanged, which a subclass can override to send the event elsewhere.
 */
package com.caldalin.caldalin.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between an absolute min and max. Values map linearly
 * onto the width inside the padding. The listener fires when the user drags a thumb, not when code
 * sets a value. Values come back as Integer when the bounds are Integers, else as Double.
 */
public class RangeSeekBar<T extends Number> extends View {
    private final T absoluteMin;
    private final T absoluteMax;
    /**
     * Raw doubles. Callers see them only through the listener, after toValue has converted them.
     */
    private double selectedMin;
    private double selectedMax;
    /** Only the max thumb is drawn and dragged (SingleSeekBar). */
    private final boolean singleThumb;
    /**
     * Thumb radius of 12 dp in pixels, e.g. 36 px at density 3.0. It also insets the track and
     * sets the stroke width to a quarter of itself (9 px).
     */
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean draggingMax;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        this(absoluteMinValue, absoluteMaxValue, context, false);
    }

    RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context, boolean singleThumb) {
        super(context);
        this.absoluteMin = absoluteMinValue;
        this.absoluteMax = absoluteMaxValue;
        this.singleThumb = singleThumb;
        selectedMin = absoluteMin.doubleValue();
        selectedMax = absoluteMax.doubleValue();
        radius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 4);
    }

    public void setSelectedMinValue(T value) {
        // Clamped first to at most selectedMax, then to at least absoluteMin. With bounds 0..100
        // and the max thumb at 40, a request of 70 gives 40 and a request of -5 gives 0.
        selectedMin = Math.max(Math.min(value.doubleValue(), selectedMax), absoluteMin.doubleValue());
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // The mirror of the min setter. With bounds 0..100 and the min thumb at 30, a request of
        // 10 gives 30 and a request of 120 gives 100.
        selectedMax = Math.min(Math.max(value.doubleValue(), selectedMin), absoluteMax.doubleValue());
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    void notifyValuesChanged(T minValue, T maxValue) {
        if (listener != null)
            listener.onRangeSeekBarValuesChanged(this, minValue, maxValue);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        // Integer bounds give rounded ints, so 41.6 from fromX becomes 42. Bounds of any other
        // Number type come back as Double.
        if (absoluteMin instanceof Integer)
            return (T) Integer.valueOf((int) Math.round(value));
        return (T) Double.valueOf(value);
    }

    private float left() {
        // Insetting the track by the radius keeps a thumb at either end fully inside the padding.
        return getPaddingLeft() + radius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - radius;
    }

    private float toX(double value) {
        double min = absoluteMin.doubleValue();
        // With bounds 0..100, left 36 and right 1044, the value 25 maps to 36 + 0.25 × 1008 = 288.
        return (float) (left() + (value - min) / (absoluteMax.doubleValue() - min) * (right() - left()));
    }

    private double fromX(float x) {
        double min = absoluteMin.doubleValue();
        // The inverse of toX. A touch outside the track gives a value past the bounds, which the
        // setters then clamp.
        return min + (x - left()) / (right() - left()) * (absoluteMax.doubleValue() - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent offers no width it asks for ten radii; otherwise it takes the offered
        // size whatever the mode.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (10 * radius) : MeasureSpec.getSize(widthMeasureSpec);
        // Thumb diameter plus vertical padding, resolved against the parent's height spec.
        int height = resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = toX(selectedMin);
        float maxX = toX(selectedMax);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), y, right(), y, paint);
        paint.setColor(0xFF3D7EC5);
        canvas.drawLine(minX, y, maxX, y, paint);
        if (!singleThumb)
            canvas.drawCircle(minX, y, radius, paint);
        canvas.drawCircle(maxX, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb; when they overlap, a touch right of them takes the max one
                float toMin = Math.abs(x - toX(selectedMin));
                float toMax = Math.abs(x - toX(selectedMax));
                // In single mode this is always the max thumb. On an exact tie, a touch right of
                // the thumbs takes the max one and a touch left takes the min one, so two thumbs
                // stacked at one end can still be pulled apart.
                draggingMax = singleThumb || toMax < toMin || (toMax == toMin && x > toX(selectedMax));
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMax)
                    setSelectedMaxValue(toValue(fromX(x)));
                else
                    setSelectedMinValue(toValue(fromX(x)));
                // Fires on every move and on release with both values after clamping, even when
                // nothing changed.
                notifyValuesChanged(toValue(selectedMin), toValue(selectedMax));
                break;
            default:
                break;
        }
        // Claiming every event, including the unhandled ones, keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
