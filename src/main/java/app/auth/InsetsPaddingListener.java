package app.auth;

import android.graphics.Insets;
import android.view.View;
import android.widget.Toast;

import com.vallavo.vallavo_idcard.loginOuter;
import com.vallavo.vallavo_idcard.loginWebView;
import com.vallavo.vallavo_idcard.studentcard;

public final class InsetsPaddingListener implements w.h_2 {

   public final int mode;

   public InsetsPaddingListener(int type) {
      this.mode = type;
   }

   @Override
   public final w.y_2 a(View view, w.y_2 owner) {
      switch (mode) {
         case 0:
             Toast toast = loginOuter.toast;
             Insets bars = owner.a.f(7).c();
             view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
             return owner;
         case 1:
             String loginTag = loginWebView.TAG;
             Insets bars1 = owner.a.f(7).c();
             view.setPadding(bars1.left, bars1.top, bars1.right, bars1.bottom);
             return owner;
         case 2:
             String cardTag = studentcard.TAG;
             Insets bars2 = owner.a.f(7).c();
             view.setPadding(bars2.left, bars2.top, bars2.right, bars2.bottom);
             return owner;
         default:
             String defaultTag = studentcard.TAG;
             Insets bars3 = owner.a.f(7).c();
             view.setPadding(bars3.left, bars3.top, bars3.right, bars3.bottom);

             return owner;
      }
   }
}
