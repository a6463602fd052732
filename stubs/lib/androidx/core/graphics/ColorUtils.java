package androidx.core.graphics;

/** Stand-in for the support library's colour helpers. */
public final class ColorUtils {
    /** Draws the foreground colour over the background colour. */
    public static int compositeColors(int foreground, int background) {
        int fa = foreground >>> 24;
        int ba = background >>> 24;
        int alpha = fa + ba * (255 - fa) / 255;
        if (alpha == 0) return 0;
        int color = alpha << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int fc = (foreground >> shift) & 0xFF;
            int bc = (background >> shift) & 0xFF;
            color |= ((fc * fa + bc * ba * (255 - fa) / 255) / alpha) << shift;
        }
        return color;
    }
}
