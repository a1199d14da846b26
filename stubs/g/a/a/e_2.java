// Stand-in for Toasty (styled toasts, not served here): plain platform toasts.
package g.a.a;

import android.content.Context;
import android.widget.Toast;

public class e_2 {
    /** Error toast. */
    public static Toast b(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /** Success toast. */
    public static Toast e(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /** Normal toast. */
    public static Toast c(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
