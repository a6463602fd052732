/*
 * Handles the server's answer to a visitor login: it decrypts the body with CryptoHelper, reads a
 * JSON status from the "xidedu" object, and shows a message on the activity for each known non-Ok
 * status. On "Ok" it checks the account's start and end dates against the server time, rebuilds
 * two local SQLite tables with the user's profile and token, fills the static fields of
 * studentcard, and saves cookies and user info through CryptoHelper. It then hands control back to
 * the activity through one of two callbacks. Every path first dismisses the activity's progress
 * dialog.
 */
package app.auth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crypto.CryptoHelper;

import com.vallavo.vallavo_idcard.R;
import com.vallavo.vallavo_idcard.loginOuter;
import com.vallavo.vallavo_idcard.studentcard;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created per login request, holding the typed credentials so the success path can store them and
 * compare them after the asynchronous reply arrives.
 */
public final class VisitorLoginResponseHandler extends AsyncHttpResponseHandler {
    public final loginOuter activity;
    public final String userId;
    public final String password;

    public VisitorLoginResponseHandler(loginOuter activity, String userId, String password) {
        this.activity = activity;
        this.userId = userId;
        this.password = password;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        loginOuter activity = this.activity;
        String id = this.userId;
        String pwd = this.password;
        // Dialog 1 is removed as well as dismissed, so the progress dialog is rebuilt on the next
        // request.
        activity.progressDialog.dismiss();
        activity.removeDialog(1);
        String responseString = "";
        // A null body or a failed decryption leaves responseString empty.
        if(null != responseBody) {
            try {
                responseString = CryptoHelper.decrypt(new String(responseBody));
            } catch (UnsupportedEncodingException e) {
                e.getMessage();
            }
        }
        // With an empty string the JSONObject constructor below throws, and the JSONException
        // catch at the end ends the method, so only this message is shown.
        if(responseString.equals("")){
            activity.showMessage(activity.getText(R.string.request_failed).toString());
        }
        // Any missing key read with getString or getJSONObject, including "xidedu", "xmsg",
        // "alpha" and later "result" and "token", ends the method through the JSONException catch.
        try{
            JSONObject jObj2 = new JSONObject(responseString);
            JSONObject jObj22 = jObj2.getJSONObject("xidedu");
            String msg = jObj22.getString("xmsg");
            String alpha = jObj22.getString("alpha");
            if(msg.toString().equals("INACTIVE")){
                activity.showMessage("유효하지 않은 사용자 정보입니다.\n관리자에게 문의하시기 바랍니다.");
            }
            else if(msg.equals("Expired")){
                activity.showMessage("모바일 출입증 사용 기간이 만료되었습니다.\n관리자에게 문의하시기 바랍니다.");
            }
            else if(msg.equals("NoIdPass")){
                if(alpha.equals("Outer User Not Exists.")){
                    activity.showMessage("사용자 정보를 확인할 수 없습니다");
                }else{
                    activity.showMessage(activity.getText(R.string.wrong_id_pwd).toString());
                }
            }
            else if(msg.equals("PasswordErrorCountExceeded")){
                activity.showMessage("비밀번호가 5회 이상 틀렸습니다. 잠시 후 다시 시도해 주세요.");
            }
            else if(msg.equals("State_412") && alpha.equals("param check error")){
                activity.showMessage(activity.getText(R.string.wrong_id_pwd).toString());
            }
            // Separate from the chain above, so a status other than "Ok" stops after its message
            // and "Ok" alone continues.
            if(msg.equals("Ok")){
                JSONObject jObj3 = null;
                JSONObject obj3 = jObj2.getJSONObject("result");
                // "outer_user" is optional; without it every profile field stays an empty string
                // and both date checks are skipped.
                if(obj3.has("outer_user")) {
                    jObj3 = obj3.getJSONObject("outer_user");
                }
                String token = obj3.getString("token");
                String loginName = "";
                String loginNameEn = "";
                String loginDept = "";
                String loginDeptEn = "";
                String loginCs = "";
                String loginCsEn = "";
                String expiredDate = "";
                String ableDate = "";
                if (null != jObj3) {
                    jObj3.getString("ou_id");
                    loginName = jObj3.getString("ou_nm");
                    loginNameEn = jObj3.getString("ou_en_nm");
                    loginDept = jObj3.getString("ou_sosok");
                    loginDeptEn = jObj3.getString("ou_en_sosok");
                    loginCs = jObj3.getString("ou_pos");
                    loginCsEn = jObj3.getString("ou_en_pos");
                    expiredDate = jObj3.getString("expired_date");
                    ableDate = jObj3.getString("able_date");

                }
                // Only the first eight characters of sTime, ableDate and expiredDate are compared,
                // as integers, so they must be digits for parseInt to succeed.
                String sTime = jObj2.getString("sTime");
                if(sTime.length()>8){
                    sTime = sTime.substring(0,8);
                }
                // The literal "null" is treated like a missing value. Example: able 12345678
                // against server 12345677 gives aDate > sDate, so the account is refused as not
                // yet usable.
                if(ableDate != null && !ableDate.equals("null") && !ableDate.equals("")){
                    if(ableDate.length()>8){
                        ableDate = ableDate.substring(0,8);
                    }
                    int aDate = Integer.parseInt(ableDate);
                    int sDate = Integer.parseInt(sTime);
                    if(aDate>sDate){
                        activity.showMessage("아직 사용할 수 없는 계정입니다.");
                        return;
                    }
                }
                // Example: expiry 12345676 against server 12345677 gives eDate < sDate, so login
                // stops; an equal value still passes.
                if(expiredDate != null && !expiredDate.equals("null") && !expiredDate.equals("")){
                    if(expiredDate.length()>8){
                        expiredDate = expiredDate.substring(0,8);
                    }
                    int eDate = Integer.parseInt(expiredDate);
                    int sDate = Integer.parseInt(sTime);
                    if(eDate<sDate){
                        activity.showMessage("모바일 출입증 사용 기간이 만료되었습니다.\n관리자에게 문의하시기 바랍니다.");
                        return;
                    }
                }
                SQLiteDatabase myDB2;
                myDB2 = activity.openOrCreateDatabase("xid_menu",Context.MODE_PRIVATE, null);
                // Both tables are dropped and recreated on each successful login, so each holds
                // just this login's single row.
                myDB2.execSQL("drop table if exists xid_log4");
                myDB2.execSQL("drop table if exists xid_log_t");
                String xid_info2 = "create table if not exists xid_log4(" +
                        "sun INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "xid_id TEXT," +
                        "xid_pass TEXT," +
                        "xid_name TEXT," +
                        "xid_name_e TEXT," +
                        "xid_dept TEXT," +
                        "xid_dept_e TEXT," +
                        "xid_cs TEXT," +
                        "xid_cs_e TEXT," +
                        "xid_gubun TEXT);";
                String xid_info4 = "create table if not exists xid_log_t(" +
                        "sun INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "xid_id TEXT," +
                        "token TEXT," +
                        "date TEXT," +
                        "expired_date TEXT);";
                myDB2.execSQL(xid_info2);
                myDB2.execSQL(xid_info4);
                // These statics of studentcard carry the logged-in user into the rest of the app;
                // userType 9 is also what goes into xid_gubun, written as "9".
                studentcard.userId = id;
                studentcard.userName = loginName;
                studentcard.password = pwd;
                studentcard.department = loginDept;
                studentcard.userType = 9;
                String id2 = "";
                String pwd2 = "";
                // If encryption throws, id2 and pwd2 stay empty and those empty values are written
                // to xid_log4.
                try {
                    id2 = CryptoHelper.encrypt(id);
                    pwd2 = CryptoHelper.encrypt(pwd);
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
                // xid_log4 gets the encrypted id and password, while xid_log_t below gets the id
                // as typed together with the token and the truncated expiry.
                myDB2.execSQL("insert into xid_log4(xid_id,xid_pass,xid_name,xid_name_e,xid_dept,xid_dept_e,xid_cs,xid_cs_e,xid_gubun) " +
                        "values(?,?,?,?,?,?,?,?,?);",
                        new Object[]{id2, pwd2, loginName, loginNameEn, loginDept, loginDeptEn, loginCs, loginCsEn, String.valueOf(studentcard.userType)});
                myDB2.execSQL("insert into xid_log_t(xid_id,token,date,expired_date) values(?,?,?,?);",
                        new Object[]{id, token, "date", expiredDate});
                myDB2.close();
                CryptoHelper helper = new CryptoHelper(activity.getApplicationContext());
                // Each cookie in studentcard's cookie store is saved by name, value, domain and
                // path.
                for(int i=0;i<studentcard.cookieStore.getCookies().size();i++){
                    CryptoHelper.saveCookie(studentcard.cookieStore.getCookies().get(i).getName(), studentcard.cookieStore.getCookies().get(i).getValue(), studentcard.cookieStore.getCookies().get(i).getDomain(), studentcard.cookieStore.getCookies().get(i).getPath());
                    studentcard.cookieStore.getCookies().get(i).getName();
                    studentcard.cookieStore.getCookies().get(i).getValue();
                }
                CryptoHelper.saveUserInfo(id,pwd2,loginName,Integer.toString(studentcard.userType),loginDept);
                // When the password equals the user id, the activity is sent to its
                // default-password handling instead of the normal success path.
                if(id.equals(pwd)){
                    activity.onDefaultPasswordLogin();
                }else{
                    activity.onLoginSuccess();
                }
            }
        } catch (JSONException e2) {
            e2.getMessage();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // A transport failure gets the same dialog cleanup and the generic request_failed message
        // as an empty reply.
        activity.progressDialog.dismiss();
        activity.removeDialog(1);
        activity.showMessage(activity.getText(R.string.request_failed).toString());
    }
}
