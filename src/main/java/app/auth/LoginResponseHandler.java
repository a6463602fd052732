/*
 * Handles replies to the encrypted requests, with the screen chosen by mode. Mode 0 serves the
 * loginOuter password change: it closes the progress dialog, decrypts the body with CryptoHelper
 * and reads xidedu.xmsg. On Ok it stores the encrypted new password in xid_log4 and closes the
 * change dialog. Any other mode serves loginWebView. On Ok it rebuilds the jwt_token table with
 * the access token and the X-REFRESH header value, then calls fetchPersonDetailWithToken. On AuthJ
 * it drops that table and shows an expiry notice.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.vallavo.vallavo_idcard.R;
import com.vallavo.vallavo_idcard.loginOuter;
import com.vallavo.vallavo_idcard.loginWebView;
import com.vallavo.vallavo_idcard.studentcard;
import com.loopj.android.http.AsyncHttpResponseHandler;

import crypto.CryptoHelper;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseHandler extends AsyncHttpResponseHandler {

   /**
    * Mode 0 expects a loginOuter and any other value expects a loginWebView. A mismatched activity
    * makes the casts below throw ClassCastException.
    */
   public final int mode;
   public final Activity activity;

   /**
    * In mode 0 this is the plain new password. Otherwise it is passed on unchanged to
    * fetchPersonDetailWithToken.
    */
   public final String password;

   public LoginResponseHandler(Activity activity, String password, int mode) {
      super();
      this.mode = mode;
      this.activity = activity;
      this.password = password;
   }

   @Override
   public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	   switch(mode) {
	   case 0:
		      loginOuter loginouter = (loginOuter) activity;
		      // This is the same cleanup as onSuccess mode 0, so the progress dialog is closed
		      // however the request ends.
		      loginouter.progressDialog.dismiss();
		      loginouter.removeDialog(1);
		      loginouter.showMessage(loginouter.getText(R.string.request_failed).toString());
		   break;
	   default:
	      // Outside mode 0, a failure changes nothing on screen or in the database.
	      Objects.toString(error);
		      break;
   }
   }

   @Override
   public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	   switch(mode) {
	   case 0:
		      String response;
		      loginOuter loginouter = (loginOuter) activity;
		      loginouter.progressDialog.dismiss();
		      loginouter.removeDialog(1);
		      if (responseBody != null) {
		         try {
		            // The bytes are turned into a string with the platform default charset before
		            // decryption.
		            response = CryptoHelper.decrypt(new String(responseBody));
		         } catch (UnsupportedEncodingException e) {
		            e.getMessage();
		            response = "";
		         }
		      } else {
		         response = "";
		      }
		      // An empty result shows the failure message. The parse below then throws
		      // JSONException on the empty text, and the catch ends the call.
		      if (response.equals("")) {
		         loginouter.showMessage(loginouter.getText(R.string.request_failed).toString());
		      }
		      try {
		         String xmsg = new JSONObject(response).getJSONObject("xidedu").getString("xmsg");
		         // Both codes get the same message. Any code other than these and Ok shows
		         // nothing.
		         if (xmsg.equals("State_412") || xmsg.equals("State_403")) {
		            loginouter.showMessage("\ube44\ubc00\ubc88\ud638 \ubcc0\uacbd\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc7ac\ub85c\uadf8\uc778\ud558\uc5ec \ube44\ubc00\ubc88\ud638 \ubcc0\uacbd \ubd80\ud0c1\ub4dc\ub9bd\ub2c8\ub2e4.");
		         }
		         if (xmsg.equals("Ok")) {
		            SQLiteDatabase db = loginouter.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
		            String encrypted = "";
		            try {
		               // If encryption throws, xid_pass is set to an empty string.
		               encrypted = CryptoHelper.encrypt(this.password);
		            } catch (UnsupportedEncodingException e) {
		               e.getMessage();
		            }
		            // There is no WHERE clause, so every row of xid_log4 gets the new value.
		            db.execSQL("update xid_log4 set xid_pass=?;", new Object[]{encrypted});
		            db.close();
		            loginouter.showMessage("\ube44\ubc00\ubc88\ud638\uac00 \ubcc0\uacbd\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \ubcc0\uacbd\ub41c \ube44\ubc00\ubc88\ud638\ub85c \uc7ac\ub85c\uadf8\uc778\ud558\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
		            // Clears the login password field, so the new password has to be typed in.
		            loginouter.passwordEditText.setText("");
		            loginouter.changePasswordDialog.dismiss();
		            return;
		         }
		         return;
		      } catch (JSONException e) {
		         e.getMessage();
		         return;
		      }
		   default:
		      loginWebView loginwebview = (loginWebView) activity;
		      String contents;
		      if (responseBody != null) {
		         try {
		            contents = CryptoHelper.decrypt(new String(responseBody));
		         } catch (UnsupportedEncodingException e) {
		            e.getMessage();
		            contents = "";
		         }
		      } else {
		         contents = "";
		      }
		      try {
		         JSONObject json = new JSONObject(contents);
		         String xmsg = json.getJSONObject("xidedu").getString("xmsg");
		         String noticeExtra = "";
		         // Only Ok and AuthJ are acted on. Any other xmsg leaves the screen and the
		         // database unchanged.
		         if (xmsg.equals("Ok")) {
		            JSONObject result = json.getJSONObject("result");
		            SQLiteDatabase db = loginwebview.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
		            // Dropping and recreating the table leaves exactly one token row once the
		            // insert runs.
		            db.execSQL("drop table if exists jwt_token");
		            db.execSQL("create table if not exists jwt_token(access TEXT,refresh TEXT)");
		            // If result has no access value, this throws before the insert. The outer
		            // catch absorbs it, and jwt_token is left empty.
		            String access = result.getString("access");

		            // the last X-REFRESH header wins
		            for (int i = 0; i < headers.length; i++) {
		               if (headers[i].getName().equals("X-REFRESH")) {
		                  // refreshToken is a static field, so it keeps its earlier value when no
		                  // X-REFRESH header arrives.
		                  studentcard.refreshToken = headers[i].getValue();
		               }
		            }

		            // String.valueOf stores a null refresh token as the text "null", not as SQL
		            // NULL.
		            db.execSQL("insert into jwt_token(access,refresh) values(?,?);",
		                    new Object[]{access, String.valueOf(studentcard.refreshToken)});
		            db.close();
		            loginwebview.fetchPersonDetailWithToken(access, this.password);
		         } else if (xmsg.equals("AuthJ")) {
		            SQLiteDatabase db = loginwebview.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
		            db.execSQL("drop table if exists jwt_token");
		            db.close();

                    // noticeExtra is still empty here, and "expire" is the tag passed with this
                    // notice.
                    loginwebview.showNoticeDialog("\uc54c\ub9bc", "\uc778\uc99d\uc774 \ub9cc\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \ub85c\uadf8\uc778\ud574 \uc8fc\uc2ed\uc2dc\uc624.", "expire", noticeExtra);
		         }
		      } catch (JSONException e) {
		         e.getMessage();
		      }
	      
		      break;
	   }
   }
}
