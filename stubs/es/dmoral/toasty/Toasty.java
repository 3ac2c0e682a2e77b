// Stand-in for es.dmoral.toasty.Toasty (Toasty 1.4.2, GrenderG), which is not served here.
// Builds a real android.widget.Toast with the text, tinted by type and set in the configured typeface.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    // red, blue, green, orange and dark grey, each dark enough for white text
    private static final int ERROR_COLOR = 0xFFC62828;
    private static final int INFO_COLOR = 0xFF1976D2;
    private static final int SUCCESS_COLOR = 0xFF2E7D32;
    private static final int WARNING_COLOR = 0xFFEF6C00;
    private static final int NORMAL_COLOR = Color.DKGRAY;

    private static Typeface currentTypeface;

    private Toasty() {
    }

    /**
     * withIcon is ignored and no icon is ever shown, whereas Toasty draws the type's icon when it
     * is true.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, INFO_COLOR, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, WARNING_COLOR, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, ERROR_COLOR, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, SUCCESS_COLOR, duration);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return custom(context, message, NORMAL_COLOR, duration);
    }

    private static Toast custom(Context context, CharSequence message, int tintColor, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();
        // When the platform gives no view, as for text toasts on apps targeting Android 11 or
        // later, the toast stays untinted, unlike Toasty, which sets its own layout.
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            } else {
                view.setBackgroundColor(tintColor);
            }
            TextView textView = findTextView(view);
            if (textView != null) {
                textView.setTextColor(Color.WHITE);
                if (currentTypeface != null) {
                    textView.setTypeface(currentTypeface);
                }
            }
        }
        return toast;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static class Config {
        private Typeface typeface = currentTypeface;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setToastTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public void apply() {
            currentTypeface = typeface;
        }
    }
}
