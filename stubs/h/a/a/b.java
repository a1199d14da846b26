// Stand-in for a circular reveal helper library (not served here): the platform's circular reveal.
package h.a.a;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

public class b {
    public static Animator a(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}
