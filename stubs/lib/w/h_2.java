package w;

import android.view.View;

/** Stand-in for a minified window-insets library: the listener that j_2.c installs on a view. */
public interface h_2 {
    y_2 a(View view, y_2 insets);
}
