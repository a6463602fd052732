package g;

import android.graphics.drawable.Drawable;

/** Stand-in for a minified drawable library. */
public final class B_2 {
    /** Whether the drawable shares its state with others and must be mutated before tinting. */
    public static boolean a(Drawable drawable) {
        return drawable.getConstantState() != null;
    }
}
