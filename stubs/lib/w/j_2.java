package w;

import android.view.View;

/** Stand-in for a minified window-insets library: installs an h_2 listener on a view. */
public final class j_2 {
    public static void c(View view, h_2 listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.a(v, new y_2(insets)).a.insets);
        view.requestApplyInsets();
    }
}
