/*
 * An EditText that tells an optional listener when the soft keyboard is likely shown or hidden.
 * Any focus change reports shown, and releasing Back before the input method handles the key
 * reports hidden.
 */
package com.multiplatform.helper;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyboardEditText extends EditText {
    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports shown for gaining and for losing focus alike; the focused flag is not passed on.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (keyboardListener!=null)
        keyboardListener.onKeyboardStateChanged(this,true);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the Back key's ACTION_UP reports hidden, and the event still goes to super, so the
        // input method closes as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyboardListener!=null)
                keyboardListener.onKeyboardStateChanged(this, false);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    OnKeyboardListener keyboardListener;

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        keyboardListener = listener;
    }

    public interface OnKeyboardListener {
        void onKeyboardStateChanged(KeyboardEditText editText, boolean showed);
    }
}
