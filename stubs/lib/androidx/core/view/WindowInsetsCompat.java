package androidx.core.view;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

/** Stand-in for the support library's window insets: the insets handed to a listener. */
public final class WindowInsetsCompat {
    final WindowInsets insets;

    WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    /** The insets of the given types. */
    public Insets getInsets(int typeMask) {
        return new Insets(insets.getInsets(typeMask));
    }

    public static final class Type {
        /** Status bars, navigation bars and caption bar. */
        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }
    }
}
