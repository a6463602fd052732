package androidx.core.view;

import android.view.View;

/** Stand-in for the support library's view helpers: installs a window-insets listener on a view. */
public final class ViewCompat {
    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).insets);
        view.requestApplyInsets();
    }
}
