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
           Object systemService = loginouter2.getSystemService(Context.INPUT_METHOD_SERVICE);
           ((InputMethodManager) systemService).hideSoftInputFromWindow(loginouter2.passwordEditText.getWindowToken(), 0);

   	   break;
   	   case 2:
   		      loginOuter loginouter3 = this.activity;
   		      if (!loginouter3.isLoginBlocked()) {
   		         if (loginouter3.idEditText.getText().length() < 1) {
   		            loginouter3.showMessage(loginouter3.getText(R.string.enter_id).toString());
   		         } else if (loginouter3.idEditText.getText().length() > 20) {
   		            loginouter3.showMessage(loginouter3.getText(R.string.id_too_long).toString());
   		         } else {
   		            String replaceAll = loginouter3.idEditText.getText().toString().replaceAll(" ", "").replaceAll("\"", "");
   		            String obj = loginouter3.passwordEditText.getText().toString();
   		            if (studentcard.cookieStore == null) {
   		               loginouter3.showMessage(loginouter3.getText(R.string.login_not_ready).toString());
   		            } else {
   		               loginouter3.login(replaceAll, obj);
   		            }
   		         }
   		      }

   	   break;
   	   default:
             loginOuter loginouter4 = this.activity;
             String obj2 = loginouter4.newPasswordEditText.getText().toString();
             if (!obj2.equals(loginouter4.confirmPasswordEditText.getText().toString())) {
                loginouter4.showMessage("\ub450 \ube44\ubc00\ubc88\ud638\uac00 \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
             } else if (obj2.equals(loginouter4.idEditText.getText().toString())) {
                loginouter4.showMessage("\ube44\ubc00\ubc88\ud638\ub294 \uc544\uc774\ub514\uc640 \uac19\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
             } else if (obj2.length() < 8 || obj2.length() > 14) {
                loginouter4.showMessage("\ube44\ubc00\ubc88\ud638 \uae38\uc774\ub294 8\uc790 \uc774\uc0c1 14\uc790 \uc774\ud558\uc785\ub2c8\ub2e4.");
             } else if (!obj2.matches("^.*(?=^.{8,14}$)(?=.*\\d)(?=.*[a-zA-Z])(?=.*[!@#$?]).*$")) {
                loginouter4.showMessage("\uc870\uac74\uc5d0 \ub9de\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n\ubcc0\uacbd\ud560 \ube44\ubc00\ubc88\ud638\ub97c \ub2e4\uc2dc \uc785\ub825\ud574\uc8fc\uc138\uc694.");
             } else {
                String string = loginouter4.getApplicationContext().getResources().getString(R.string.xidurl);
                StringBuilder sb = new StringBuilder();
                sb.append(string);
                sb.append("campus_outer_chg_pw");
                String sb2 = sb.toString();

                SQLiteDatabase database = loginouter4.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                Cursor rawQuery = database.rawQuery("select xid_id,token from xid_log_t", null);
                rawQuery.moveToFirst();
                String string2 = rawQuery.getString(0);
                String string3 = rawQuery.getString(1);
                rawQuery.close();
                database.close();
                JSONObject jSONObject = new JSONObject();
                try {
                   jSONObject.put("ou_id", string2);
                   jSONObject.put("ou_pw", obj2);
                   jSONObject.put("bravo", string3);
                } catch (JSONException e) {
                   e.getMessage();
                }
                jSONObject.toString();
                String str = "";
                try {
                   CryptoHelper cryptoHelper = loginouter4.cryptoHelper;
                   String jSONObject2 = jSONObject.toString();
                   cryptoHelper.getClass();
                   str = CryptoHelper.encrypt(jSONObject2);
                } catch (UnsupportedEncodingException e2) {
                   e2.getMessage();
                }
                RequestParams requestParams = new RequestParams();
                requestParams.put("key", str);
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                asyncHttpClient.setTimeout(25000);
                loginouter4.showDialog(1);
                asyncHttpClient.setUserAgent("androidv2.65");
                asyncHttpClient.post(sb2, requestParams, new LoginResponseHandler(loginouter4, obj2, 0));
             }
	      
	      break;
      }
   }
}
