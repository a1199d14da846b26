package com.multiplatform.cheshmak;

import android.animation.ObjectAnimator;
import android.view.View;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Collapses the expandable layout inside the given view and runs a 100 ms horizontal shrink of the
 * title container to zero width.
 */
class CollapseTitleRunnable implements Runnable {

    final View view;

    /**
     * The activity argument is accepted but not kept.
     */
    CollapseTitleRunnable(HomeActivity2 homeActivity,View view) {
        this.view=view;
    }

    @Override
    public void run() {
        ((ExpandableLayout)view.findViewById(R.id.expandable_layout)).expand();

        ObjectAnimator scaleXAnimator=ObjectAnimator.ofFloat(view.findViewById(R.id.title_container),"scaleX",1f,0f);
        scaleXAnimator.setDuration(100);

        scaleXAnimator.addListener(new TitleAnimatorListener(this));
        scaleXAnimator.start();
    }
}
