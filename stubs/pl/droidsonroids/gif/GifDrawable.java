// Stand-in for android-gif-drawable's GifDrawable (its native decoder cannot run on a JVM): shows
// the image as decoded by the platform and reports its single loop done on the main looper.
package pl.droidsonroids.gif;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.os.Handler;
import android.os.Looper;

public class GifDrawable extends DrawableWrapper implements Animatable {
    private boolean running = true;

    GifDrawable(Drawable image) {
        super(image);
    }

    public void addAnimationListener(AnimationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            running = false;
            listener.onAnimationCompleted(0);
        });
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
