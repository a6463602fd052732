/*
 * Reacts to each text edit by mode. Modes 0 and 1 cap the loginOuter ID and password fields at 19
 * characters and show a warning. Any other mode updates a SearchView's controls from its query
 * text. Only onTextChanged does any work; the other two callbacks are empty.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.vallavo.vallavo_idcard.R;
import com.vallavo.vallavo_idcard.loginOuter;

public final class TextLengthWatcher implements TextWatcher {
   public final KeyEvent.Callback target;
   public final int mode;

   public TextLengthWatcher(KeyEvent.Callback target, int mode) {
	   this.mode = mode;
	   this.target = target;
   }

   @Override
   public void afterTextChanged(Editable arg0) {
   }

   @Override
   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
   }

   @Override
   public void onTextChanged(CharSequence s, int arg2, int arg3, int arg4) {
	   switch(mode) {
	   case 0:
	      // A 20th character triggers the cut: the field is reset to its first 19 characters and
	      // the cursor is moved to the end. Pasting 25 characters leaves 19. The setText call
	      // re-enters this method with length 19, which passes the check, so the re-entry stops
	      // there.
	      if (s.length() > 19) {
	         loginOuter loginouter = (loginOuter) this.target;
	         loginouter.showMessage(loginouter.getText(R.string.id_too_long).toString());
	         EditText id_et = loginouter.idEditText;
	         // The text is cut from the field itself, not from s, so this mode must be attached to
	         // idEditText. Mode 1 must likewise be attached to passwordEditText.
	         id_et.setText(id_et.getText().toString().substring(0, 19));
	         loginouter.idEditText.setSelection(loginouter.idEditText.getText().toString().length());
	      }
	   break;
	   case 1:
	      if (s.length() > 19 ) {
	         loginOuter loginouter2 = (loginOuter) this.target;
	         loginouter2.showMessage(loginouter2.getText(R.string.password_too_long).toString());
	         EditText pw_et = loginouter2.passwordEditText;
	         pw_et.setText(pw_et.getText().toString().substring(0, 19));
	         loginouter2.passwordEditText.setSelection(loginouter2.passwordEditText.getText().toString().length());
	      }

	   break;
	   default:
      // In this mode target must be a SearchView, and modes 0 and 1 need a loginOuter, or the cast
      // throws.
      SearchView searchView = (SearchView) this.target;
      searchView.W = searchView.q.getText();
      boolean queryBlank = TextUtils.isEmpty(searchView.W);
      searchView.t(!queryBlank);
      int visibility = View.GONE;
      // Only when V is true, O is false and the query is blank is v hidden and x shown. Otherwise
      // x is set to GONE and v is left as it is.
      if (searchView.V && !searchView.O && queryBlank) {
         searchView.v.setVisibility(View.GONE);
         visibility = View.VISIBLE;
      }
      searchView.x.setVisibility(visibility);
      searchView.p();
      searchView.s();
      s.toString();
      searchView.getClass();

	      
	      break;
	   }
   }
}
