package com.multiplatform.cheshmak;

import android.animation.Animator;
import android.view.View;

/**
 * Hides the title container once the shrink animation ends, so the zero-scale view no longer takes
 * layout space.
 */
class TitleAnimatorListener implements Animator.AnimatorListener{
    final CollapseTitleRunnable runnable;
    TitleAnimatorListener(CollapseTitleRunnable runnable){
        this.runnable=runnable;
    }
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE so the collapsed title releases its space.
        runnable.view.findViewById(R.id.title_container).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
