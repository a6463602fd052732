/*
 * Unlike AndroidX's Insets, this stub has no left, top, right or bottom fields; it only wraps
 * platform insets.
 */
package androidx.core.graphics;

/** Stand-in for the support library's insets. */
public final class Insets {
    private final android.graphics.Insets insets;

    public Insets(android.graphics.Insets insets) {
        this.insets = insets;
    }

    public android.graphics.Insets toPlatformInsets() {
        return insets;
    }
}
