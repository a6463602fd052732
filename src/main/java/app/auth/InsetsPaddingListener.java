/*
 * Pads a view by the system bar insets each time window insets are applied, so its content sits
 * clear of the bars. All four mode branches do the same work, and the insets object is returned
 * without being consumed.
 */
package app.auth;

import android.graphics.Insets;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {

   public final int mode;

   public InsetsPaddingListener(int type) {
      this.mode = type;
   }

   @Override
   public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat owner) {
      switch (mode) {
         case 0:
             // toPlatformInsets needs API 29 or higher. Each side is the pixel size of the bars on
             // that edge: for example, a 24-pixel top bar and a 48-pixel bottom bar give padding
             // (0, 24, 0, 48).
             Insets bars = owner.getInsets(WindowInsetsCompat.Type.systemBars()).toPlatformInsets();
             // Replaces any padding set in the layout rather than adding to it.
             view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
             return owner;
         case 1:
             Insets bars1 = owner.getInsets(WindowInsetsCompat.Type.systemBars()).toPlatformInsets();
             view.setPadding(bars1.left, bars1.top, bars1.right, bars1.bottom);
             return owner;
         case 2:
             Insets bars2 = owner.getInsets(WindowInsetsCompat.Type.systemBars()).toPlatformInsets();
             view.setPadding(bars2.left, bars2.top, bars2.right, bars2.bottom);
             return owner;
         default:
             Insets bars3 = owner.getInsets(WindowInsetsCompat.Type.systemBars()).toPlatformInsets();
             view.setPadding(bars3.left, bars3.top, bars3.right, bars3.bottom);

             return owner;
      }
   }
}
