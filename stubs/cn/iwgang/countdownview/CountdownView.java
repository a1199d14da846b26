// Stand-in for iwgang's CountdownView (not served here): shows the time left as hh:mm:ss, counts
// down on the main looper, and reports every interval and the end.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * This stub extends TextView and sets its time as hh:mm:ss text, unlike the library's
 * CountdownView, which extends View and draws the time itself.
 */
public class CountdownView extends TextView {
    private CountDownTimer timer;
    private long interval, nextInterval;
    private OnCountdownIntervalListener intervalListener;
    private OnCountdownEndListener endListener;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Start counting down from millis. */
    public void start(long millis) {
        if (timer != null)
            timer.cancel();
        nextInterval = millis - interval;
        show(millis);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long remainTime) {
                show(remainTime);
                if (intervalListener != null && remainTime <= nextInterval) {
                    nextInterval -= interval;
                    intervalListener.onInterval(CountdownView.this, remainTime);
                }
            }

            @Override
            public void onFinish() {
                show(0);
                if (endListener != null)
                    endListener.onEnd(CountdownView.this);
            }
        }.start();
    }

    private void show(long millis) {
        long s = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null)
            timer.cancel();
    }

    public void setOnCountdownIntervalListener(long interval, OnCountdownIntervalListener listener) {
        this.interval = interval;
        this.intervalListener = listener;
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.endListener = listener;
    }

    public interface OnCountdownIntervalListener {
        void onInterval(CountdownView cv, long remainTime);
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
