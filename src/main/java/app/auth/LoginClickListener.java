/*
 * Routes clicks on the loginOuter screen by mode: 0 runs the primary action, 1 hides the soft
 * keyboard, 2 checks the ID and starts a login, and any other mode checks and submits a password
 * change. The change path reads the stored user ID and token from the local xid_menu database and
 * wraps them with the new password in JSON. It encrypts that JSON with CryptoHelper and posts it
 * as a single "key" form field. A LoginResponseHandler in mode 0 receives the reply and closes the
 * progress dialog opened here.
 */
package app.auth;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vallavo.vallavo_idcard.R;
import com.vallavo.vallavo_idcard.loginOuter;
import com.vallavo.vallavo_idcard.studentcard;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import crypto.CryptoHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginClickListener implements View.OnClickListener {
   public final loginOuter activity;
   public final int mode;

   public LoginClickListener(loginOuter activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(mode) {
   	   case 0:
             loginOuter loginouter = this.activity;
             loginouter.performPrimaryAction();
             break;
   	   case 1:
           loginOuter loginouter2 = this.activity;
           InputMethodManager inputMethodManager = (InputMethodManager) loginouter2.getSystemService(Context.INPUT_METHOD_SERVICE);
           // Any view in the activity's window can supply the token. Flag 0 adds no extra
           // condition to hiding.
           inputMethodManager.hideSoftInputFromWindow(loginouter2.passwordEditText.getWindowToken(), 0);

   	   break;
   	   case 2:
   		      loginOuter loginouter3 = this.activity;
   		      // When isLoginBlocked reports true, the click does nothing and shows no message.
   		      if (!loginouter3.isLoginBlocked()) {
   		         // Both length checks use the raw text, before spaces and quotes are stripped. So
   		         // an ID of three spaces passes both checks and then becomes an empty string.
   		         if (loginouter3.idEditText.getText().length() < 1) {
   		            loginouter3.showMessage(loginouter3.getText(R.string.enter_id).toString());
   		         } else if (loginouter3.idEditText.getText().length() > 20) {
   		            loginouter3.showMessage(loginouter3.getText(R.string.id_too_long).toString());
   		         } else {
   		            // Removes every space and double quote: for example, ` a b"c` becomes `abc`.
   		            String id = loginouter3.idEditText.getText().toString().replaceAll(" ", "").replaceAll("\"", "");
   		            String password = loginouter3.passwordEditText.getText().toString();
   		            // While the shared cookie store in studentcard is null, login is refused with
   		            // a not-ready message.
   		            if (studentcard.cookieStore == null) {
   		               loginouter3.showMessage(loginouter3.getText(R.string.login_not_ready).toString());
   		            } else {
   		               loginouter3.login(id, password);
   		            }
   		         }
   		      }

   	   break;
   	   default:
             loginOuter loginouter4 = this.activity;
             String newPassword = loginouter4.newPasswordEditText.getText().toString();
             // The checks run in this order, and only the first one that fails shows its message:
             // confirmation mismatch, same as the ID, length outside 8 to 14, then the pattern.
             if (!newPassword.equals(loginouter4.confirmPasswordEditText.getText().toString())) {
                loginouter4.showMessage("\ub450 \ube44\ubc00\ubc88\ud638\uac00 \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
             } else if (newPassword.equals(loginouter4.idEditText.getText().toString())) {
                loginouter4.showMessage("\ube44\ubc00\ubc88\ud638\ub294 \uc544\uc774\ub514\uc640 \uac19\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
             } else if (newPassword.length() < 8 || newPassword.length() > 14) {
                loginouter4.showMessage("\ube44\ubc00\ubc88\ud638 \uae38\uc774\ub294 8\uc790 \uc774\uc0c1 14\uc790 \uc774\ud558\uc785\ub2c8\ub2e4.");
             } else if (!newPassword.matches("^.*(?=^.{8,14}$)(?=.*\\d)(?=.*[a-zA-Z])(?=.*[!@#$?]).*$")) {
                loginouter4.showMessage("\uc870\uac74\uc5d0 \ub9de\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n\ubcc0\uacbd\ud560 \ube44\ubc00\ubc88\ud638\ub97c \ub2e4\uc2dc \uc785\ub825\ud574\uc8fc\uc138\uc694.");
             } else {
                // The path is appended straight to the base URL resource, with no separator added
                // in between.
                String url = loginouter4.getApplicationContext().getResources().getString(R.string.xidurl) + "campus_outer_chg_pw";

                SQLiteDatabase database = loginouter4.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                // Reads the first row of xid_log_t. The ID and token come from columns 0 and 1, in
                // the order of the select.
                Cursor cursor = database.rawQuery("select xid_id,token from xid_log_t", null);
                cursor.moveToFirst();
                String userId = cursor.getString(0);
                String token = cursor.getString(1);
                cursor.close();
                database.close();
                JSONObject json = new JSONObject();
                try {
                   json.put("ou_id", userId);
                   json.put("ou_pw", newPassword);
                   // The stored token is sent under the name bravo, next to ou_id and ou_pw.
                   json.put("bravo", token);
                } catch (JSONException e) {
                   e.getMessage();
                }
                json.toString();
                String key = "";
                try {
                   // If encryption throws, key stays an empty string and is still posted.
                   key = CryptoHelper.encrypt(json.toString());
                } catch (UnsupportedEncodingException e2) {
                   e2.getMessage();
                }
                RequestParams requestParams = new RequestParams();
                requestParams.put("key", key);
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                asyncHttpClient.setTimeout(25000);
                // The response handler dismisses progressDialog and removes dialog 1 on both
                // success and failure.
                loginouter4.showDialog(1);
                asyncHttpClient.setUserAgent("androidv2.65");
                // newPassword goes to the handler so it can be encrypted and stored once the
                // server answers Ok.
                asyncHttpClient.post(url, requestParams, new LoginResponseHandler(loginouter4, newPassword, 0));
             }
	      
	      break;
      }
   }
}
