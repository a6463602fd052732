package w;

import android.graphics.Insets;
import android.view.WindowInsets;

/** Stand-in for a minified window-insets library: the window insets handed to an h_2 listener. */
public final class y_2 {
    public final Impl a;

    public y_2(WindowInsets insets) {
        this.a = new Impl(insets);
    }

    public static final class Impl {
        public final WindowInsets insets;

        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        /** The insets of the given type mask (7: status bars, navigation bars and caption bar). */
        public Bars f(int typeMask) {
            return new Bars(insets.getInsets(typeMask));
        }
    }

    public static final class Bars {
        public final Insets insets;

        Bars(Insets insets) {
            this.insets = insets;
        }

        public Insets c() {
            return insets;
        }
    }
}
