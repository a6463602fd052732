package g;

import android.graphics.PorterDuff;

/** Stand-in for a minified drawable library: the default tint mode. */
public final class o_2 {
    public static final PorterDuff.Mode b = PorterDuff.Mode.SRC_IN;
}
