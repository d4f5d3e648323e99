// Replacement for Toasty (es.dmoral.toasty, not served here): a Toast of the message on a
// background tinted per kind (the icon is left out).
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    public static Toast info(Context context, CharSequence message, int duration) {
        return info(context, message, duration, true);
    }

    /**
     * withIcon is ignored here.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, Color.rgb(63, 81, 181));
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, Color.rgb(56, 142, 60));
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return warning(context, message, duration, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, Color.rgb(255, 160, 0));
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return error(context, message, duration, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, Color.rgb(211, 47, 47));
    }

    private static Toast make(Context context, CharSequence message, int duration, int tint) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        // A flat rectangle, where Toasty draws a rounded, tinted frame from its own layout.
        view.setBackgroundColor(tint);
        view.setPadding(32, 16, 32, 16);
        toast.setView(view);
        return toast;
    }
}
