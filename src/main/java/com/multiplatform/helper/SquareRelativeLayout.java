/*
 * Lays out children as a RelativeLayout but measures itself square, passing the width spec as the
 * height spec too.
 */
package com.multiplatform.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int width, int height) {
        super.onMeasure(width, width);/* Setting up width as height here */
    }
}
