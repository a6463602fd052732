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

   public final int mode;
   public final Activity activity;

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
		      loginOuter failed = (loginOuter) activity;
		      failed.progressDialog.dismiss();
		      failed.removeDialog(1);
		      failed.showMessage(failed.getText(R.string.request_failed).toString());
		   break;
	   default:
	      Objects.toString(error);
		      break;
   }
   }

   @Override
   public final void onSuccess(int i, Header[] headers, byte[] bArr) {
	   switch(mode) {
	   case 0:
		      String str;
		      String str2 = "";
		      loginOuter loginouter = (loginOuter) activity;
		      loginouter.progressDialog.dismiss();
		      loginouter.removeDialog(1);
		      if (bArr != null) {
		         try {
		            CryptoHelper cryptoHelper = loginouter.cryptoHelper;
		            String str3 = new String(bArr);
		            cryptoHelper.getClass();
		            str = CryptoHelper.decrypt(str3);
		         } catch (UnsupportedEncodingException th) {
		            th.getMessage();
		            str = "";
		         }
		      } else {
		         str = "";
		      }
		      if (str.equals("")) {
		         loginouter.showMessage(loginouter.getText(R.string.request_failed).toString());
		      }
		      try {
		         String str4 = new JSONObject(str).getJSONObject("xidedu").getString("xmsg");
		         if (str4.toString().equals("State_412") || str4.equals("State_403")) {
		            loginouter.showMessage("\ube44\ubc00\ubc88\ud638 \ubcc0\uacbd\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc7ac\ub85c\uadf8\uc778\ud558\uc5ec \ube44\ubc00\ubc88\ud638 \ubcc0\uacbd \ubd80\ud0c1\ub4dc\ub9bd\ub2c8\ub2e4.");
		         }
		         if (str4.equals("Ok")) {
		            SQLiteDatabase openOrCreateDatabase = loginouter.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
		            String encrypted = "";
		            try {
		               encrypted = CryptoHelper.encrypt(this.password);
		            } catch (UnsupportedEncodingException e3) {
		               e3.getMessage();
		            }
		            openOrCreateDatabase.execSQL("update xid_log4 set xid_pass=?;", new Object[]{encrypted});
		            openOrCreateDatabase.close();
		            loginouter.showMessage("\ube44\ubc00\ubc88\ud638\uac00 \ubcc0\uacbd\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \ubcc0\uacbd\ub41c \ube44\ubc00\ubc88\ud638\ub85c \uc7ac\ub85c\uadf8\uc778\ud558\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
		            loginouter.passwordEditText.setText(str2);
		            loginouter.changePasswordDialog.dismiss();
		            return;
		         }
		         return;
		      } catch (JSONException e2) {
		         e2.getMessage();
		         return;
		      }
		   default:
		      loginWebView loginwebview = (loginWebView) activity;
		      String string;
		      if (bArr != null) {
		         try {
		            CryptoHelper webCryptoHelper = loginwebview.cryptoHelper;
		            String body = new String(bArr);
		            webCryptoHelper.getClass();
		            string = CryptoHelper.decrypt(body);
		         } catch (UnsupportedEncodingException e4) {
		            e4.getMessage();
		            string = "";
		         }
		      } else {
		         string = "";
		      }
		      try {
		         JSONObject jSONObject = new JSONObject(string);
		         String string2 = jSONObject.getJSONObject("xidedu").getString("xmsg");
		         boolean equals = string2.toString().equals("Ok");
		         String noticeExtra = "";
		         if (equals) {
		            JSONObject jSONObject2 = jSONObject.getJSONObject("result");
		            SQLiteDatabase openOrCreateDatabase2 = loginwebview.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
		            openOrCreateDatabase2.execSQL("drop table if exists jwt_token");
		            openOrCreateDatabase2.execSQL("create table if not exists jwt_token(access TEXT,refresh TEXT)");
		            String string3 = jSONObject2.getString("access");

		            // the last X-REFRESH header wins
		            int length = headers.length;
		            for (int i2 = 0; i2 < length; i2++) {
		               if (headers[i2].getName().equals("X-REFRESH")) {
		                  studentcard.refreshToken = headers[i2].getValue();
		               }
		            }

		            openOrCreateDatabase2.execSQL("insert into jwt_token(access,refresh) values(?,?);",
		                    new Object[]{string3, String.valueOf(studentcard.refreshToken)});
		            openOrCreateDatabase2.close();
		            loginwebview.fetchPersonDetailWithToken(string3, this.password);
		         } else if (string2.equals("AuthJ")) {
		            SQLiteDatabase openOrCreateDatabase3 = loginwebview.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
		            openOrCreateDatabase3.execSQL("drop table if exists jwt_token");
		            openOrCreateDatabase3.close();

                    loginwebview.showNoticeDialog("\uc54c\ub9bc", "\uc778\uc99d\uc774 \ub9cc\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \ub85c\uadf8\uc778\ud574 \uc8fc\uc2ed\uc2dc\uc624.", "expire", noticeExtra);
		         }
		      } catch (JSONException e3) {
		         e3.getMessage();
		      }
	      
		      break;
	   }
   }
}
