// Stand-in for jaygoo's RangeSeekBar (not served here): a bar with two thumbs (one after
// setValue) that keeps its values within its range and reports them to its listener.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float min = 0, max = 100, left = 0, right = 100;
    private boolean single, draggingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // Unlike the library, this stub reads nothing from attrs, so XML settings such as range,
        // mode or colours have no effect.
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    /** Set the range. */
    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        update(left, single ? max : right, false);
    }

    /** Set both values. */
    public void setValue(float leftValue, float rightValue) {
        single = false;
        update(leftValue, rightValue, false);
    }

    /** Set the single value; the bar then has one thumb. */
    public void setValue(float value) {
        // Unlike the library, where the thumb count comes from the bar's mode, this one-value call
        // switches the bar to a single thumb.
        single = true;
        update(value, max, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private void update(float leftValue, float rightValue, boolean fromUser) {
        right = Math.max(min, Math.min(max, rightValue));
        left = Math.max(min, Math.min(right, leftValue));
        invalidate();
        if (listener != null)
            listener.onRangeChanged(this, left, right, fromUser);
    }

    private float toX(float value) {
        return radius + (getWidth() - 2 * radius) * (max > min ? (value - min) / (max - min) : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(radius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(single ? radius : toX(left), y, toX(single ? left : right), y, paint);
        canvas.drawCircle(toX(left), y, radius, paint);
        if (!single)
            canvas.drawCircle(toX(right), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = min + (event.getX() - radius) / Math.max(1, getWidth() - 2 * radius) * (max - min);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = single || Math.abs(event.getX() - toX(left)) <= Math.abs(event.getX() - toX(right));
                if (listener != null)
                    listener.onStartTrackingTouch(this, draggingLeft);
                // fall through: the thumb moves to where it was touched
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft)
                    update(value, right, true);
                else
                    update(left, Math.max(left, value), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onStopTrackingTouch(this, draggingLeft);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
