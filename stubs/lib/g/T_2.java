package g;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/** Stand-in for a minified drawable library: makes tint filters. */
public final class T_2 {
    public static PorterDuffColorFilter g(int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(color, mode);
    }
}
