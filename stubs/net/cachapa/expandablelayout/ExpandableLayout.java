// Stand-in for cachapa's ExpandableLayout (not served here): a frame whose height is scaled by its
// expansion, from 0 (collapsed) to 1 (expanded), animated when asked.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    private float expansion = 1f;
    private ValueAnimator animator;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Collapse, animated or at once. */
    public void collapse(boolean animate) {
        setExpansion(0f, animate);
    }

    /** Expand, animated. */
    public void expand() {
        setExpansion(1f, true);
    }

    private void setExpansion(float target, boolean animate) {
        if (animator != null)
            animator.cancel();
        if (!animate) {
            expansion = target;
            requestLayout();
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            expansion = (float) a.getAnimatedValue();
            requestLayout();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
