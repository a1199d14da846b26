// Stand-in for jaygoo's RangeSeekBar listener (not served here).
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    /** A thumb starts being dragged. */
    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    /** A thumb stops being dragged. */
    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
