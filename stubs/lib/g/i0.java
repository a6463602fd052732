package g;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.TypedValue;

/** Stand-in for a minified theme-colour library: view state sets and theme colour lookups. */
public final class i0 {
    public static final int[] b = {-android.R.attr.state_enabled};
    public static final int[] c_3 = {android.R.attr.state_focused};
    public static final int[] d_3 = {android.R.attr.state_pressed};
    public static final int[] e = {android.R.attr.state_checked};
    public static final int[] f = {};

    /** The colour of a theme attribute. */
    public static int c(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /** The colour of a theme attribute as shown disabled (its alpha lowered). */
    public static int b(Context context, int attr) {
        int color = c(context, attr);
        return (color & 0x00FFFFFF) | (((color >>> 24) * 38 / 100) << 24);
    }

    /** The colour state list of a theme attribute. */
    public static ColorStateList d(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColorStateList(0);
        } finally {
            array.recycle();
        }
    }
}
