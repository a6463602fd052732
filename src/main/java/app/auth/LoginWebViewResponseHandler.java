/*
 * Routes each successful or failed HTTP response from the login activity to the branch picked by
 * callbackType, which is fixed when the handler is built. On success every branch decrypts the
 * body through the activity's cryptoHelper, parses it as JSON and acts only when xidedu.xmsg is
 * "Ok". The token branches (4 and 5) store a JWT pair and ask the activity for person details, and
 * may leave a student number in loginWebView.retryStudentNumber. The login branches (0 and
 * default) read that number back for a single retry, write the user and card rows, then call
 * submitCardInfo or checkAppVersion. The card-info branch (1) reaches checkAppVersion, and the
 * version branch (2) compares versions and shows the update dialog or finishes. State is shared
 * through static fields on studentcard and loginWebView and through tables in the private SQLite
 * database xid_menu, each dropped and recreated so it holds one fresh row.
 */
package app.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallavo.vallavo_idcard.R;
import com.vallavo.vallavo_idcard.loginWebView;
import com.vallavo.vallavo_idcard.studentcard;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import crypto.CryptoHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler for the loginWebView HTTP requests.
 * {@link #callbackType} selects which response is handled:
 *   0 = login
 *   1 = card info
 *   2 = app version
 *   3 = notice config
 *   4 = token whose user data is in ssoData.dataMap.USER_INFO
 *   5 = token whose user data is in ssoData.userInfo
 *   other = login that also checks the Korean status name
 */
public final class LoginWebViewResponseHandler extends AsyncHttpResponseHandler {

    /**
     * The activity that supplies the decrypt helper, toasts, dialogs, the database and the
     * follow-up requests; the branches call back into it.
     */
    public final loginWebView webView;
    /**
     * Fixed at construction. Any value other than 0 to 5 goes to the default branch in both
     * onSuccess and onFailure.
     */
    public final int callbackType;

    public LoginWebViewResponseHandler(loginWebView owner, int callbackType) {
        this.webView = owner;
        this.callbackType = callbackType;
    }

    /**
     * Dispatches on callbackType. Cases 0, 3, 4 and 5 delegate to private methods, while cases 1
     * and 2 and the default branch are handled inline.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        switch (callbackType) {
            case 0: handleLoginResponse(statusCode, headers, responseBody); break;
            case 1: {
        /* ---- CardInfo Response ---- */
            loginWebView owner = webView;
        // Starts empty, so a null body or a decrypt that throws leaves it "" and parsing below
        // fails.
        String respString = "";
            if (responseBody != null){
                try {
                    // new String(byte[]) decodes the encrypted body with the platform default
                    // charset before it is decrypted.
                    respString = owner.cryptoHelper.decrypt(new String(responseBody));
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                }
            }

            // The toast is shown and parsing still goes on. new JSONObject("") throws, and the
            // catch at the end of this case shows nothing more.
            if (respString.equals("")) {
                owner.showToast(owner.getText(R.string.ls_network_err).toString());
            }

            try {
                JSONObject jsonObject = new JSONObject(respString);
                // getJSONObject and getString throw JSONException when a key is absent, so a body
                // without xidedu.xmsg ends this case silently.
                String xmsg = jsonObject.getJSONObject("xidedu").getString("xmsg");
                // Any xmsg other than "Ok" leaves the database and the static fields untouched.
                if (xmsg.equals("Ok")) {
                    JSONObject jsonObjectCard = jsonObject.getJSONObject("result").getJSONObject("vallavo_mobile");
                    // Each of these five getString calls throws if its key is absent, so all five
                    // keys must be present before the card number is saved.
                    String musangGita1 = jsonObjectCard.getString("CARDNO");
                    String gita2 = jsonObjectCard.getString("REG_COUNT");
                    String gita3 = jsonObjectCard.getString("REG_DATE");
                    String gita4 = jsonObjectCard.getString("HAG_SABEON");
                    String gita5 = jsonObjectCard.getString("KOR_NAME");

                    // This static card number is also read and overwritten by the login branches,
                    // so the last response to arrive decides what is stored.
                    studentcard.cardNumber = musangGita1;
                    SQLiteDatabase db = owner.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                    // Dropping before creating leaves card_info with exactly one row after the
                    // insert. Only cardnum is set, so gita stays null.
                    db.execSQL("drop table if exists card_info");
                    db.execSQL("create table if not exists card_info(cardnum TEXT,gita TEXT)");
                    db.execSQL("insert into card_info(cardnum) values(?);", new Object[]{studentcard.cardNumber});
                    db.close();

                    // The package lookup is for this app's own package name; if it throws,
                    // packageInfoCard stays null and the caches are not touched.
                    PackageInfo packageInfoCard = null;
                    try {
                        packageInfoCard = owner.getApplicationContext().getPackageManager().getPackageInfo(owner.getApplicationContext().getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                        nameNotFoundException.getMessage();
                    }
                    if (packageInfoCard != null) {
                        // The version check compares this with the minimum version. If the package
                        // lookup fails, the earlier value stays.
                        loginWebView.installedVersion = packageInfoCard.versionName;
                        loginWebView.appPackageName = packageInfoCard.packageName;
                    }
                    // Runs even when the package lookup failed, and then compares using whatever
                    // installedVersion held before.
                    owner.checkAppVersion();
                }
            } catch (JSONException jsonException) {
                // A JSON error here shows no toast; only the empty-body case above gives feedback.
                jsonException.getMessage();
            }
    
            } break;
            case 2: {
        /* ---- App version response ---- */
            loginWebView owner = webView;
        String respString;
            respString = "";
            if (responseBody != null){
                try {
                    // Decrypts the same way as the other branches; a decrypt failure leaves
                    // respString empty.
                    respString = owner.cryptoHelper.decrypt(new String(responseBody));
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                }
            }

            if (respString.equals("")) {
                owner.showToast(owner.getText(R.string.ls_network_err).toString());
            }

            try {
                JSONObject jsonObject = new JSONObject(respString);
                String xmsg = jsonObject.getJSONObject("xidedu").getString("xmsg");
                if (xmsg.equals("Ok")) {
                    // The version list is read only after xmsg is "Ok"; a missing result or
                    // app_versionList throws and ends this case.
                    JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("app_versionList");
                    String ableVersion = "";

                    // Every entry whose device_gubun is "Android" overwrites ableVersion, so the
                    // last matching entry wins. For example, Android entries "1.2" then "1.3"
                    // leave "1.3".
                    for(int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject versionObj = jsonArray.getJSONObject(i);
                        if (versionObj.getString("device_gubun").equals("Android")) {
                            // getString throws if current_v is missing, so each Android entry must
                            // carry current_v as well as able_v.
                            String currentVersion = versionObj.getString("current_v");
                            ableVersion = versionObj.getString("able_v");
                        }
                    }

                    // minimumVersion is a static field that the comparison below reads back.
                    loginWebView.minimumVersion = ableVersion;
                    if (ableVersion == null || ableVersion.equals("")) {
                        // With no Android entry, ableVersion is still "" and the minimum falls
                        // back to "1.0".
                        loginWebView.minimumVersion = "1.0";
                    }

                    // Both caches are compared part by part as whole numbers, a missing part
                    // counting as 0. For example, installed "1.10" is above a minimum of "1.9",
                    // and a name with two dots, such as "1.2.3", is compared the same way.
                    String[] curVer = loginWebView.installedVersion.split("\\.");
                    // Each dot-separated part must be a plain decimal integer, because
                    // Integer.parseInt is applied to it.
                    String[] ableVer = loginWebView.minimumVersion.split("\\.");
                    int order = 0;
                    // The loop stops at the first part that differs. For installed "1.10" against
                    // minimum "1.9": 1 vs 1 gives 0, then 10 vs 9 gives 1 and the loop ends with
                    // order 1.
                    for (int i = 0; order == 0 && i < Math.max(curVer.length, ableVer.length); i++) {
                        order = Integer.compare(i < curVer.length ? Integer.parseInt(curVer[i]) : 0, i < ableVer.length ? Integer.parseInt(ableVer[i]) : 0);
                    }
                    // A negative order means the installed version is below the minimum. For "1.2"
                    // against "1.3", order is -1 and the update dialog opens with the tag
                    // "newversion".
                    if (order < 0) {
                        owner.showNoticeDialog(owner.getText(R.string.ls_update).toString(), owner.getText(R.string.ls_update_msg).toString(), "newversion", "");
                    } else {
                        // When the installed version equals or exceeds the minimum, the activity
                        // is closed.
                        owner.finish();
                    }
                }
            } catch (JSONException jsonException) {
                jsonException.getMessage();
            }
    
            } break;
            case 3: handleNoticeConfig(statusCode, headers, responseBody); break;
            case 4: handleEmployeeToken(statusCode, headers, responseBody); break;
            case 5: handleSocpsToken(statusCode, headers, responseBody); break;
        // This differs from case 0 in two ways: it also accepts status "23" and the conditional
        // "1", and it resets studentcard.restartFlag before the version check.
        default: {
            /* ---- Login response that also checks STU_STATUS_KOR ---- */
            loginWebView owner = webView;
            // Starts empty so that a null body or a failed decrypt falls through to the JSON error
            // path.
            String contents = "";
            if (responseBody != null){
                try {
                    contents = owner.cryptoHelper.decrypt(new String(responseBody));
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                }
            }

            // For an empty result the toast appears here, and again from the catch at the end when
            // new JSONObject("") throws.
            if (contents.equals("")) {
                owner.showToast(owner.getText(R.string.ls_network_err).toString());
            }

            try {
                JSONObject jsonObject = new JSONObject(contents);
                JSONObject xmsgObject = jsonObject.getJSONObject("xidedu");
                String xmsg = xmsgObject.getString("xmsg");
                String err = xmsg.toString();
                // For NoUser or NoIdPass, the stored user and card tables are dropped and the
                // activity finishes. The "Ok" check below is then false, so nothing else runs.
                if (err.equals("NoUser") || err.equals("NoIdPass")) {
                    owner.showToast("사용자 정보가 없습니다.");
                    SQLiteDatabase db = owner.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                    db.execSQL("drop table if exists xid_log4");
                    db.execSQL("drop table if exists card_info");
                    db.close();
                    owner.finish();
                }

                if (xmsg.equals("Ok")) {
                    JSONObject jsonObject_user = jsonObject.getJSONObject("result");

                    // When the resource cardInfo_overkey is "Y", the card number is not taken from
                    // this response; the card-info request started later by submitCardInfo
                    // supplies it instead.
                    String cardNumberOver = owner.getApplicationContext().getResources().getString(R.string.cardInfo_overkey);
                    if (!cardNumberOver.equals("Y")) {
                        if (jsonObject_user.has("card_num")) {
                            studentcard.cardNumber = jsonObject_user.getString("card_num");
                        }
                    }

                    // An empty card number or the text "null" is replaced by "0", so card_info is
                    // never written with an empty value from this branch.
                    if (studentcard.cardNumber.equals("") || studentcard.cardNumber.equals("null") || studentcard.cardNumber.equals(null)) {
                        //없으면 0
                        studentcard.cardNumber = "0";
                    }

                    // 8 marks that no record has been read yet. A student record sets it to 1 and
                    // a personal record sets it to 0.
                    studentcard.userType = 8;

                    // Neither record came back, so the lookup is retried once with
                    // loginWebView.retryStudentNumber when it is set. requestRetryCount is never
                    // reset here, so this happens at most once; after that the dialog is shown.
                    if (jsonObject_user.isNull("student") && jsonObject_user.isNull("personal")) {
                        if (!loginWebView.retryStudentNumber.equals("") && loginWebView.requestRetryCount <= 0) {
                            // The counter is raised before the request, so if the retried response
                            // is empty too, the dialog below is shown instead of another retry.
                            loginWebView.requestRetryCount++;
                            owner.fetchPersonDetail(loginWebView.retryStudentNumber);
                            return;
                        }
                        //정보 없으면 사용자 정보가 없습니다.
                        new AlertDialog.Builder(owner)
                                .setTitle("")
                                .setMessage("사용자 정보가 없습니다.")
                                .setIcon(R.drawable.vallavo_icon)
                                .setPositiveButton(owner.getText(R.string.ls_ok).toString(), new FinishActivityClickListener(this, 0)).show();
                    } else {
                        // Every field starts empty, so a record that gives a field as "" stores ""
                        // in the table.
                        String studentId = "";
                        String userName = "";
                        String userEnglishName = "";
                        String userDepartment = "";
                        String userEnglishDepartment = "";
                        String userCourseStatus = "";
                        String userEnglishCourseStatus = "";
                        String studentStatus = "";
                        String studentStatusName = "";

                        //학생이면 student 객체의 값을, 교직원이면 personal 객체의 값을 가져옴.

                        if (!jsonObject_user.isNull("student")) {
                            JSONObject jsonObject_student = jsonObject_user.getJSONObject("student");
                            // STD_NO is read as an int in the student record and as a string in
                            // the personal record; a non-numeric student STD_NO throws and ends
                            // with the network toast.
                            studentId = Integer.toString(jsonObject_student.getInt("STD_NO"));
                            userName = jsonObject_student.getString("NAME_AC").trim();
                            userEnglishName = jsonObject_student.getString("NAME");
                            userDepartment = jsonObject_student.getString("ACAD_EBS_ORG_NAME_KOR");
                            userEnglishDepartment = jsonObject_student.getString("ACAD_EBS_ORG_NAME_ENG");
                            userCourseStatus = jsonObject_student.getString("ACAD_PROG_KOR");
                            userEnglishCourseStatus = jsonObject_student.getString("ACAD_PROG_ENG");
                            studentStatus = jsonObject_student.getString("STU_STATUS_CODE");
                            studentStatusName = jsonObject_student.getString("STU_STATUS_KOR");
                            studentcard.userType = 1;
                        }
                        // The personal record is read second, so when both records are present
                        // every field and the user type come from the personal one (type 0).
                        if (!jsonObject_user.isNull("personal")) {
                            JSONObject jsonObject_student = jsonObject_user.getJSONObject("personal");
                            studentId = jsonObject_student.getString("STD_NO");
                            userName = jsonObject_student.getString("NAME_AC").trim();
                            userEnglishName = jsonObject_student.getString("NAME");
                            userDepartment = jsonObject_student.getString("ACAD_EBS_ORG_NAME_KOR");
                            userEnglishDepartment = jsonObject_student.getString("ACAD_EBS_ORG_NAME_ENG");
                            userCourseStatus = jsonObject_student.getString("ACAD_PROG_KOR");
                            userEnglishCourseStatus = jsonObject_student.getString("ACAD_PROG_ENG");
                            studentStatus = jsonObject_student.getString("STU_STATUS_CODE");
                            studentStatusName = jsonObject_student.getString("STU_STATUS_KOR");
                            studentcard.userType = 0;
                        }

                        //이용 가능한 상태 코드인 경우
                        if (studentStatus.equals("") || studentStatus.equals("0") || studentStatus.equals("7") || studentStatus.equals("9") || studentStatus.equals("11") || studentStatus.equals("16") || studentStatus.equals("17") || studentStatus.equals("20") || studentStatus.equals("23")
                                || (studentStatus.equals("1") && studentStatusName.equals("복학예정"))) {
                            // Both tables are dropped before being recreated, so each holds a
                            // single fresh row after the inserts.
                            SQLiteDatabase db = owner.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

                            db.execSQL("drop table if exists xid_log4");
                            db.execSQL("drop table if exists card_info");
                            // A type still at 8 finishes the activity without writing new rows;
                            // the tables have already been dropped at this point.
                            if (studentcard.userType == 8) {
                                owner.finish();
                            } else {
                                // sun is an autoincrement key. The other columns receive, in
                                // order, the encrypted ID, the password, the names, the
                                // departments, the course status and the user type.
                                db.execSQL("create table if not exists xid_log4(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_name_e TEXT,xid_dept TEXT,xid_dept_e TEXT,xid_cs TEXT,xid_cs_e TEXT,xid_gubun TEXT);");
                                db.execSQL("create table if not exists card_info(cardnum TEXT,gita TEXT)");

                                studentcard.userId = studentId;
                                studentcard.userName = userName;
                                // This login path stores no password, so xid_pass is written as an
                                // empty string.
                                studentcard.password = "";
                                studentcard.department = userDepartment;

                                // Only the ID is encrypted before storage. If encrypt throws, the
                                // empty string is stored as xid_id.
                                String encryptStudentId = "";
                                try {
                                    encryptStudentId = owner.cryptoHelper.encrypt(studentId);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String insertUserSql = "insert into xid_log4(xid_id,xid_pass,xid_name,xid_name_e,xid_dept,xid_dept_e,xid_cs,xid_cs_e,xid_gubun) " +
                                        "values(?,?,?,?,?,?,?,?,?);";
                                String insertCardInfoSql = "insert into card_info(cardnum) values(?);";
                                // xid_gubun gets the user type as text, "1" for a student and "0"
                                // for a personal record.
                                db.execSQL(insertUserSql, new Object[]{String.valueOf(encryptStudentId), String.valueOf(studentcard.password), userName, userEnglishName, userDepartment, userEnglishDepartment, userCourseStatus, userEnglishCourseStatus, Integer.toString(studentcard.userType)});
                                // The card number here is the one from this response, or "0", or,
                                // when cardInfo_overkey is "Y", the value already held in
                                // studentcard.
                                db.execSQL(insertCardInfoSql, new Object[]{studentcard.cardNumber});

                                db.close();

                                CryptoHelper cryptoHelper = new CryptoHelper(owner.getApplicationContext());
                                // Each cookie in the shared cookie store is passed, with its
                                // domain and path, to the static CryptoHelper.saveCookie.
                                // getCookies() is called again on every read.
                                for (int cookieCount = 0; cookieCount < studentcard.cookieStore.getCookies().size(); ++cookieCount) {
                                    String cookieName = studentcard.cookieStore.getCookies().get(cookieCount).getName();
                                    String cookieValue = studentcard.cookieStore.getCookies().get(cookieCount).getValue();
                                    String cookeiDomain = studentcard.cookieStore.getCookies().get(cookieCount).getDomain();
                                    String cookiePath = studentcard.cookieStore.getCookies().get(cookieCount).getPath();

                                    CryptoHelper.saveCookie(cookieName, cookieValue, cookeiDomain, cookiePath);

                                    studentcard.cookieStore.getCookies().get(cookieCount).getName();
                                    studentcard.cookieStore.getCookies().get(cookieCount).getValue();
                                }
                                // The user is saved with its ID, an empty second value, the name,
                                // the type as text and the department.
                                CryptoHelper.saveUserInfo(studentId, "", userName, Integer.toString(studentcard.userType), userDepartment);

                                // With cardInfo_overkey "Y", the card-info request comes next;
                                // otherwise the installed version is cached and the version check
                                // starts directly.
                                if (owner.getApplicationContext().getResources().getString(R.string.cardInfo_overkey).equals("Y")) {
                                    owner.submitCardInfo();
                                } else {
                                    // Same lookup as in case 1: on NameNotFoundException the
                                    // cached installed version and package name keep their earlier
                                    // values.
                                    PackageInfo packageInfo = null;
                                    try {
                                        packageInfo = owner.getApplicationContext().getPackageManager().getPackageInfo(owner.getApplicationContext().getPackageName(), 0);
                                    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                                        nameNotFoundException.getMessage();
                                    }
                                    if (packageInfo != null) {
                                        loginWebView.installedVersion = packageInfo.versionName;
                                        loginWebView.appPackageName = packageInfo.packageName;
                                    }
                                    // Only this branch resets restartFlag before the version
                                    // check; handleLoginResponse does not.
                                    studentcard.restartFlag = 0;
                                    owner.checkAppVersion();
                                }
                            }
                        } else {
                            // A status outside the accepted set clears any stored user and card
                            // before the refusal dialog appears.
                            SQLiteDatabase db = owner.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                            db.execSQL("drop table if exists xid_log4");
                            db.execSQL("drop table if exists card_info");
                            db.close();
                            // The dialog cannot be dismissed by back or outside taps, so its
                            // button with listener mode 1 is the only way on; the no-user dialog
                            // above uses mode 0.
                            new AlertDialog.Builder(owner).setTitle("")
                                    .setMessage("ID Card 이용 대상이 아닙니다.")
                                    .setIcon(R.drawable.vallavo_icon)
                                    .setCancelable(false)
                                    .setPositiveButton(owner.getText(R.string.ls_ok).toString(), new FinishActivityClickListener(this, 1)).show();
                        }
                    }
                }
            } catch (JSONException jSONException) {
                // Any missing key, wrong type or unparsable body in this branch ends here with the
                // network-error toast.
                jSONException.getMessage();
                owner.showToast(owner.getText(R.string.ls_network_err).toString());
            }
        } break;
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable exception) {
        // Failures show the network toast for case 0, case 2, case 3 and the default branch. Case
        // 1 does nothing, and cases 4 and 5 show nothing to the user.
        switch (callbackType) {
            case 0: webView.showToast(webView.getText(R.string.ls_network_err).toString()); break;
            case 1: break;
            case 2: webView.showToast(webView.getText(R.string.ls_network_err).toString()); break;
            case 3: webView.showToast(webView.getText(R.string.ls_network_err).toString()); break;
            case 4: {
                // The string made from the exception is not kept or shown anywhere.
                Objects.toString(exception);
            } break;
            case 5: {
                Objects.toString(exception);
            } break;
            default: webView.showToast(webView.getText(R.string.ls_network_err).toString()); break;
        }
    }

    /** Handles the login response: stores the user and card data of an eligible user. */
    private void handleLoginResponse(int statusCode, Header[] headers, byte[] responseBody) {
        loginWebView owner = webView;
        // An empty value remains when the body is null or when decrypt throws
        // UnsupportedEncodingException.
        String contents = "";
            if (responseBody != null){
                try {
                    contents = owner.cryptoHelper.decrypt(new String(responseBody));
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                }
            }

            // With an empty body or a failed decrypt, the toast is shown and parsing still goes
            // on. new JSONObject("") then throws, and the catch at the end shows the toast again
            // and ends the handler.
            if (contents.equals("")) {
                owner.showToast(owner.getText(R.string.ls_network_err).toString());
            }

            try {
                JSONObject jsonObject = new JSONObject(contents);
                JSONObject xmsgObject = jsonObject.getJSONObject("xidedu");
                String xmsg = xmsgObject.getString("xmsg");
                String err = xmsg.toString();
                // A rejected ID or password drops both stored tables before finishing, so the next
                // start has no saved user.
                if (err.equals("NoUser") || err.equals("NoIdPass")) {
                    owner.showToast("사용자 정보가 없습니다.");
                    SQLiteDatabase db = owner.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                    db.execSQL("drop table if exists xid_log4");
                    db.execSQL("drop table if exists card_info");
                    db.close();
                    owner.finish();
                }

                // Only "Ok" leads on; other xmsg values besides the two rejections above do
                // nothing.
                if (xmsg.equals("Ok")) {
                    JSONObject jsonObject_user = jsonObject.getJSONObject("result");


                    // When this resource is "Y", card_num in the response is ignored and the card
                    // number comes from submitCardInfo later.
                    String cardNumberOver = owner.getApplicationContext().getResources().getString(R.string.cardInfo_overkey);
                    if (!cardNumberOver.equals("Y")) {
                         if (jsonObject_user.has("card_num")) {
                            studentcard.cardNumber = jsonObject_user.getString("card_num");
                        }
                    }


                    // An empty card number or the text "null" is stored as "0"; any other value is
                    // kept as is.
                    if (!studentcard.cardNumber.equals("") && !studentcard.cardNumber.equals("null") && !studentcard.cardNumber.equals(null)) {
                        //카드 번호가 있으면 그대로 사용

                    } else {

                        studentcard.cardNumber = "0";
                        //없으면 0

                    }

                    studentcard.userType = 8;

                    // Neither a student nor a personal record came back. If a token handler left a
                    // student number in loginWebView.retryStudentNumber, the lookup is retried once
                    // with it. requestRetryCount is never reset here, so later empty results go
                    // straight to the dialog.
                    if (jsonObject_user.isNull("student") && jsonObject_user.isNull("personal")) {
                        if (!loginWebView.retryStudentNumber.equals("") && loginWebView.requestRetryCount <= 0) {
                            loginWebView.requestRetryCount++;
                            owner.fetchPersonDetail(loginWebView.retryStudentNumber);
                            return;
                        }
                        //정보 없으면 사용자 정보가 없습니다.
                        new AlertDialog.Builder(owner)
                                .setTitle("")
                                .setMessage("사용자 정보가 없습니다.")
                                .setIcon(R.drawable.vallavo_icon)
                                .setPositiveButton(owner.getText(R.string.ls_ok).toString(), new FinishActivityClickListener(this, 0)).show();
                    } else {
                        // Unlike the default branch, this path reads no status name, so code "1"
                        // is never accepted here.
                        String studentId = "";
                        String userName = "";
                        String userEnglishName = "";
                        String userDepartment = "";
                        String userEnglishDepartment = "";
                        String userCourseStatus = "";
                        String userEnglishCourseStatus = "";
                        String studentStatus = "";

                        //학생이면 student 객체의 값을, 교직원이면 personal 객체의 값을 가져옴.

                        if (!jsonObject_user.isNull("student")) {
                            JSONObject jsonObject_student = jsonObject_user.getJSONObject("student");
                            // The student STD_NO must be numeric, since getInt is used; the
                            // personal STD_NO is taken as text.
                            studentId = Integer.toString(jsonObject_student.getInt("STD_NO"));
                            userName = jsonObject_student.getString("NAME_AC").trim();
                            userEnglishName = jsonObject_student.getString("NAME");
                            userDepartment = jsonObject_student.getString("ACAD_EBS_ORG_NAME_KOR");
                            userEnglishDepartment = jsonObject_student.getString("ACAD_EBS_ORG_NAME_ENG");
                            userCourseStatus = jsonObject_student.getString("ACAD_PROG_KOR");
                            userEnglishCourseStatus = jsonObject_student.getString("ACAD_PROG_ENG");
                            studentStatus = jsonObject_student.getString("STU_STATUS_CODE");
                            studentcard.userType = 1;
                        }
                        // Read after the student record, so when both are present the personal
                        // values win and the type becomes 0.
                        if (!jsonObject_user.isNull("personal")) {
                            JSONObject jsonObject_student = jsonObject_user.getJSONObject("personal");
                            studentId = jsonObject_student.getString("STD_NO");
                            userName = jsonObject_student.getString("NAME_AC").trim();
                            userEnglishName = jsonObject_student.getString("NAME");
                            userDepartment = jsonObject_student.getString("ACAD_EBS_ORG_NAME_KOR");
                            userEnglishDepartment = jsonObject_student.getString("ACAD_EBS_ORG_NAME_ENG");
                            userCourseStatus = jsonObject_student.getString("ACAD_PROG_KOR");
                            userEnglishCourseStatus = jsonObject_student.getString("ACAD_PROG_ENG");
                            studentStatus = jsonObject_student.getString("STU_STATUS_CODE");
                            studentcard.userType = 0;
                        }

                        //이용 가능한 상태 코드인 경우
                        if (studentStatus.equals("") || studentStatus.equals("0") || studentStatus.equals("7") || studentStatus.equals("9") || studentStatus.equals("11") || studentStatus.equals("16") || studentStatus.equals("17") || studentStatus.equals("20")) {
                            // Dropping both tables first means a refused or re-logged user never
                            // keeps an older row.
                            SQLiteDatabase db = owner.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

                            db.execSQL("drop table if exists xid_log4");
                            db.execSQL("drop table if exists card_info");
                            // Type 8 finishes without writing new rows, after both tables have
                            // been dropped.
                            if (studentcard.userType == 8) {
                                owner.finish();
                            } else {
                                // Same schema as in the default branch, so both login paths write
                                // rows of the same shape.
                                db.execSQL("create table if not exists xid_log4(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_name_e TEXT,xid_dept TEXT,xid_dept_e TEXT,xid_cs TEXT,xid_cs_e TEXT,xid_gubun TEXT);");
                                db.execSQL("create table if not exists card_info(cardnum TEXT,gita TEXT)");

                                studentcard.userId = studentId;
                                studentcard.userName = userName;
                                // No password is stored for this login; xid_pass and
                                // studentcard.password are both empty.
                                studentcard.password = "";
                                studentcard.department = userDepartment;


                                // The ID is stored encrypted and stays empty if encrypt throws;
                                // the name and department columns are written as received.
                                String encryptStudentId = "";
                                try {
                                    encryptStudentId = owner.cryptoHelper.encrypt(studentId);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String insertUserSql = "insert into xid_log4(xid_id,xid_pass,xid_name,xid_name_e,xid_dept,xid_dept_e,xid_cs,xid_cs_e,xid_gubun) " +
                                        "values(?,?,?,?,?,?,?,?,?);";
                                String insertCardInfoSql = "insert into card_info(cardnum) values(?);";
                                // The user type is stored as text in xid_gubun, "1" for a student
                                // or "0" for a personal record.
                                db.execSQL(insertUserSql, new Object[]{String.valueOf(encryptStudentId), String.valueOf(studentcard.password), userName, userEnglishName, userDepartment, userEnglishDepartment, userCourseStatus, userEnglishCourseStatus, Integer.toString(studentcard.userType)});
                                db.execSQL(insertCardInfoSql, new Object[]{studentcard.cardNumber});

                                db.close();

                                CryptoHelper cryptoHelper = new CryptoHelper(owner.getApplicationContext());
                                // Each cookie in the shared store is handed to the static
                                // saveCookie with its name, value, domain and path.
                                for (int cookieCount = 0; cookieCount < studentcard.cookieStore.getCookies().size(); ++cookieCount) {
                                    String cookieName = studentcard.cookieStore.getCookies().get(cookieCount).getName();
                                    String cookieValue = studentcard.cookieStore.getCookies().get(cookieCount).getValue();
                                    String cookeiDomain = studentcard.cookieStore.getCookies().get(cookieCount).getDomain();
                                    String cookiePath = studentcard.cookieStore.getCookies().get(cookieCount).getPath();

                                    CryptoHelper.saveCookie(cookieName, cookieValue, cookeiDomain, cookiePath);

                                    studentcard.cookieStore.getCookies().get(cookieCount).getName();
                                    studentcard.cookieStore.getCookies().get(cookieCount).getValue();
                                }
                                // Same call as in the default branch: the ID, an empty second
                                // value, the name, the type as text and the department.
                                CryptoHelper.saveUserInfo(studentId, "", userName, Integer.toString(studentcard.userType), userDepartment);

                                // With "Y", the flow continues with the card-info request;
                                // otherwise it moves straight to the version check.
                                if (owner.getApplicationContext().getResources().getString(R.string.cardInfo_overkey).equals("Y")) {
                                    owner.submitCardInfo();
                                } else {
                                    PackageInfo packageInfo = null;
                                    try {
                                        packageInfo = owner.getApplicationContext().getPackageManager().getPackageInfo(owner.getApplicationContext().getPackageName(), 0);
                                    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                                        nameNotFoundException.getMessage();
                                    }
                                    // A failed package lookup leaves the earlier cached installed
                                    // version and package name in place.
                                    if (packageInfo != null) {
                                        loginWebView.installedVersion = packageInfo.versionName;
                                        loginWebView.appPackageName = packageInfo.packageName;
                                    }
                                    // restartFlag is left as it is here, unlike in the default
                                    // branch.
                                    owner.checkAppVersion();
                                }
                            }
                        } else {
                            // A refused status drops the stored user and card tables before
                            // showing the non-cancelable dialog.
                            SQLiteDatabase db = owner.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                            db.execSQL("drop table if exists xid_log4");
                            db.execSQL("drop table if exists card_info");
                            db.close();
                            new AlertDialog.Builder(owner).setTitle("")
                                    .setMessage("ID Card 이용 대상이 아닙니다.")
                                    .setIcon(R.drawable.vallavo_icon)
                                    .setCancelable(false)
                                    .setPositiveButton(owner.getText(R.string.ls_ok).toString(), new FinishActivityClickListener(this, 1)).show();
                        }
                    }
                }
            } catch (JSONException jSONException) {
                // Any JSON error in this method, including an empty body, ends with the
                // network-error toast.
                jSONException.getMessage();
                owner.showToast(owner.getText(R.string.ls_network_err).toString());
            }
    
    }

    /** Stores the latest notice config and shows the notice. */
    private void handleNoticeConfig(int statusCode, Header[] headers, byte[] responseBody) {
        loginWebView owner = webView;
            // Stays empty when the body is null or decrypt throws, and the parse below then fails.
            String contents = "";
            if (responseBody != null){
                try {
                    contents = owner.cryptoHelper.decrypt(new String(responseBody));
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                }
            }

            // After this toast, new JSONObject("") throws and the catch below closes whatever was
            // opened, without a second toast.
            if (contents.equals("")) {
                owner.showToast(owner.getText(R.string.ls_network_err).toString());
            }

            // Declared outside the try so that the catch can close them when parsing fails part
            // way.
            SQLiteDatabase db2 = null;
            Cursor rs_r = null;
            try {
                JSONObject jsonObject = new JSONObject(contents);
                JSONObject xmsgObject = jsonObject.getJSONObject("xidedu");
                String xmsg = xmsgObject.getString("xmsg");
                String err = xmsg.toString();
                if (err.equals("Ok")) {
                    db2 = owner.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                    // Created before the query so that the first run, with no table yet, does not
                    // fail.
                    db2.execSQL("create table if not exists noti_config(sun INTEGER PRIMARY KEY AUTOINCREMENT,config_type TEXT,is_use TEXT,subject TEXT,content TEXT,start_date TEXT,end_date TEXT,update_date TEXT,is_read TEXT);");

                    // Reads the stored notice row; getString(6) below is the update_date column.
                    rs_r = db2.rawQuery("select config_type,is_use,subject,content,start_date,end_date,update_date,is_read from noti_config", null);
                    // Moves to the first row so getString works. On an empty table getCount() is
                    // 0, and the check below inserts without reading a column.
                    rs_r.moveToFirst();

                    JSONObject jsonObject4 = jsonObject.getJSONObject("result");
                    JSONArray jsonArray = jsonObject4.getJSONArray("vallavo_configList");
                    // Every config entry is scanned, but only entries whose CONFIG_TYPE is
                    // "vallavo_notice_content" are stored.
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject configObject = jsonArray.getJSONObject(index);

                        String ipPk = configObject.getString("CONFIG_TYPE");
                        if (ipPk.equals("vallavo_notice_content")) {
                            // ALPHA holds a JSON document inside a string, so it is parsed a
                            // second time into its own object.
                            JSONObject alpha = new JSONObject(jsonArray.getJSONObject(index).getString("ALPHA"));        //공지 사항 내용

                            String bravo = jsonArray.getJSONObject(index).getString("BRAVO");       //업데이트 일자

                            // A row is written unless one already exists with the same update
                            // date. For example, a stored date equal to BRAVO skips the write, and
                            // a different date replaces the row.
                            if (!(rs_r.getCount() != 0 && rs_r.getString(6).equals(bravo))) {
                                String is_use = alpha.getString("is_use");
                                String encode_subject = null;
                                String encode_content;
                                try {
                                    // Subject and content are URL-encoded as UTF-8 before storage.
                                    // If encoding throws, content becomes null and String.valueOf
                                    // stores it as the text "null".
                                    encode_subject = URLEncoder.encode(alpha.getString("SUBJECT"), "UTF-8");
                                    encode_content = URLEncoder.encode(alpha.getString("CONTENTS"), "UTF-8");
                                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                                    unsupportedEncodingException.printStackTrace();
                                    encode_content = null;
                                }
                                String start_date = alpha.getString("START_DATE");
                                String end_date = alpha.getString("END_DATE");
                                String config_type = "vallavo_notice_content";
                                String insert_noti_config_sql = "insert into noti_config(config_type,is_use,subject,content,start_date,end_date,update_date,is_read) values(?,?,?,?,?,?,?,?);";
                                // The table is dropped and recreated, so only the newest notice is
                                // kept and its is_read starts again at "0".
                                db2.execSQL("drop table if exists noti_config;");
                                db2.execSQL("create table if not exists noti_config(sun INTEGER PRIMARY KEY AUTOINCREMENT,config_type TEXT,is_use TEXT,subject TEXT,content TEXT,start_date TEXT,end_date TEXT,update_date TEXT,is_read TEXT);");
                                db2.execSQL(insert_noti_config_sql, new Object[]{config_type, is_use, String.valueOf(encode_subject), String.valueOf(encode_content), start_date, end_date, bravo, "0"});
                            }
                        }
                    }
                    // The cursor and the database are closed before showNotice runs.
                    rs_r.close();
                    db2.close();

                    // Runs after any "Ok" response, whether or not a new notice was stored.
                    owner.showNotice();
                }
            } catch (JSONException jSONException) {
                jSONException.getMessage();
                // On a JSON error, only the handles that were opened are closed, and no notice is
                // shown.
                if (rs_r != null) rs_r.close();
                if (db2 != null) db2.close();
            }
    
    }
    /** Handles the token response whose user data is in ssoData.dataMap.USER_INFO. */
    private void handleEmployeeToken(int statusCode, Header[] headers, byte[] responseBody) {
        loginWebView owner = webView;
        String contents = "";
        // An empty or unparsable body throws JSONException and is caught at the end with no toast
        // or dialog.
        try {
            if (responseBody != null){
                try {
                    contents = owner.cryptoHelper.decrypt(new String(responseBody));
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                }
            }

            JSONObject jsonObject = new JSONObject(contents);
            JSONObject xmsgObject = jsonObject.getJSONObject("xidedu");
            String xmsg = xmsgObject.getString("xmsg");
            String err = xmsg.toString();
            // Only "Ok" stores tokens; any other xmsg goes to the errorCode read below.
            if (err.equals("Ok")) {
                JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                JSONObject ssoDataObject = jsonObjectResult.getJSONObject("ssoData");

                // jwt_token is dropped and recreated, so it holds exactly one access and refresh
                // pair after the insert.
                SQLiteDatabase db2 = owner.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                db2.execSQL("drop table if exists jwt_token");
                db2.execSQL("create table if not exists jwt_token(access TEXT,refresh TEXT)");


                // The access token comes from result.access; the refresh token comes from the
                // response headers below.
                String jwt_access = jsonObjectResult.getString("access");

                // The refresh token comes from the X-REFRESH response header, matched with exact
                // case; if it is sent more than once, the last value wins. Without the header, the
                // previous studentcard.refreshToken is stored again.
                for (int index = 0; index < headers.length; index++) {
                    if (headers[index].getName().equals("X-REFRESH")) {
                        studentcard.refreshToken = headers[index].getValue();
                    }
                }

                String insertToken = "insert into jwt_token(access,refresh) values(?,?);";
                // The refresh value is written through String.valueOf next to the access token
                // from the body.
                db2.execSQL(insertToken, new Object[]{jwt_access, String.valueOf(studentcard.refreshToken)});
                db2.close();

                JSONObject dataMapObject = ssoDataObject.getJSONObject("dataMap");
                // The user data sits under result.ssoData.dataMap.USER_INFO; a missing level
                // throws and ends the method silently.
                JSONObject userInfoObject = dataMapObject.getJSONObject("USER_INFO");

                // Without employeeType, the tokens are stored but no person request and no dialog
                // follow.
                if (!userInfoObject.isNull("employeeType")) {
                    String studentId = "";
                    String loginType = userInfoObject.getString("employeeType"); //학생 여부를 판단하기 위한 값

                    // The employee codes and student codes do not overlap, so at most one of the
                    // two flags is true.
                    boolean isEmployeeType = loginType.equals("EA")
                            || loginType.equals("P")
                            || loginType.equals("PA")
                            || loginType.equals("E")
                            || loginType.equals("ES")
                            || loginType.equals("EG");

                    boolean isStudentType = loginType.equals("RS")
                            || loginType.equals("S")
                            || loginType.equals("RG")
                            || loginType.equals("G");

                    if(isEmployeeType){
                        // The employee number becomes the ID, and the text "null" is turned back
                        // into "".
                        if (!userInfoObject.isNull("ku_employee_number")) {
                            studentId = userInfoObject.getString("ku_employee_number"); //사번
                            if (studentId.equals("null") || studentId.equals(null) || studentId.equals("")) {
                                studentId = "";
                            }
                        }

                        // For "ES", the request still uses the employee number, and ku_std_no is
                        // kept for the login branches' single retry. For example, employee number
                        // 1001 with student number 2002 requests 1001 and retries with 2002 if
                        // neither record comes back.
                        if (loginType.equals("ES")) {
                            if(!userInfoObject.isNull("ku_std_no")){
                                String stdNo = userInfoObject.getString("ku_std_no");
                                loginWebView.retryStudentNumber = stdNo;
                            }

                        }
                    }

                    // For a student code, the ID is ku_std_no unless it is empty or the text
                    // "null".
                    if (isStudentType) {
                        if (!userInfoObject.isNull("ku_std_no")) {
                            String stdNo = userInfoObject.getString("ku_std_no");     //학번
                            if (!stdNo.equals("null") && !stdNo.equals(null) && !stdNo.equals("")) {
                                studentId = stdNo;
                            }
                        }
                    }

                    // A code in neither list, or one without a usable number, leaves the ID empty,
                    // and the refusal notice with tag "invalid" is shown.
                    if (studentId.equals("")) {
                        owner.showNoticeDialog("알림", "ID Card 이용 대상이 아닙니다.", "invalid", "");
                    }

                    // Exactly one of these two steps runs: the refusal above or the person request
                    // with the ID.
                    if (!studentId.equals("")) {
                        owner.requestPersonInfoWithToken(studentId);
                    }
                }
            } else {
                // getString throws if errorCode is absent, which the catch below swallows.
                String errorCode = jsonObject.getString("errorCode");
            }
        }catch (JSONException jSONException) {
            jSONException.getMessage();
        }
    }

    /** Handles the token response whose user data is in ssoData.userInfo. */
    private void handleSocpsToken(int statusCode, Header[] headers, byte[] responseBody) {
        loginWebView owner = webView;
        // A null body or a failed decrypt leaves this empty, and the parse then throws into the
        // silent catch at the end.
        String contents = "";
        try {
            if (responseBody != null){
                try {
                    contents = owner.cryptoHelper.decrypt(new String(responseBody));
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                }
            }

            JSONObject jsonObject = new JSONObject(contents);
            JSONObject xmsgObject = jsonObject.getJSONObject("xidedu");
            String xmsg = xmsgObject.getString("xmsg");
            String err = xmsg.toString();
            // Same token handling as handleEmployeeToken; only the location of the user data and
            // its key names differ.
            if (err.equals("Ok")) {
                JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                JSONObject ssoDataObject = jsonObjectResult.getJSONObject("ssoData");

                // The single-row jwt_token table is rebuilt before the new pair is written.
                SQLiteDatabase db2 = owner.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                db2.execSQL("drop table if exists jwt_token");
                db2.execSQL("create table if not exists jwt_token(access TEXT,refresh TEXT)");


                // The access token is read from result.access, so it must be present or the method
                // ends silently.
                String jwt_access = jsonObjectResult.getString("access");

                // The refresh token comes from the X-REFRESH header, matched with exact case, and
                // the last one wins. If it is missing, the old studentcard.refreshToken is written
                // again.
                for (int index = 0; index < headers.length; index++) {
                    if (headers[index].getName().equals("X-REFRESH")) {
                        studentcard.refreshToken = headers[index].getValue();
                    }
                }

                String insertToken = "insert into jwt_token(access,refresh) values(?,?);";
                // Stores the access token with the refresh value as text, replacing the previous
                // pair.
                db2.execSQL(insertToken, new Object[]{jwt_access, String.valueOf(studentcard.refreshToken)});
                db2.close();
                // Here the user data is at result.ssoData.userInfo, with socps_cd, emp_no and
                // std_no in place of employeeType, ku_employee_number and ku_std_no.
                JSONObject userInfoObject = ssoDataObject.getJSONObject("userInfo");
                String studentId = "";
                // Without socps_cd, nothing follows the token storage: no request and no dialog.
                if (!userInfoObject.isNull("socps_cd")) {
                    String loginType = userInfoObject.getString("socps_cd"); //학생 여부를 판단하기 위한 값

                    // The same employee codes as in handleEmployeeToken. A code in neither list
                    // leads to the refusal notice.
                    boolean isEmployeeType = loginType.equals("EA")
                            || loginType.equals("P")
                            || loginType.equals("PA")
                            || loginType.equals("E")
                            || loginType.equals("ES")
                            || loginType.equals("EG");

                    boolean isStudentType = loginType.equals("RS")
                            || loginType.equals("S")
                            || loginType.equals("RG")
                            || loginType.equals("G");

                    if(isEmployeeType){
                        // emp_no becomes the ID; the text "null" or an empty value leaves it "".
                        if (!userInfoObject.isNull("emp_no")) {
                            studentId = userInfoObject.getString("emp_no"); //사번
                            if (studentId.equals("null") || studentId.equals(null) || studentId.equals("")) {
                                studentId = "";
                            }
                        }

                        // For "ES", std_no is saved for the login branches' single retry, while
                        // the request itself uses emp_no.
                        if (loginType.equals("ES")) {
                            if(!userInfoObject.isNull("std_no")){
                                String stdNo = userInfoObject.getString("std_no");
                                loginWebView.retryStudentNumber = stdNo;
                            }

                        }
                    }

                    // A student code uses std_no as the ID when it is neither empty nor the text
                    // "null".
                    if (isStudentType) {
                        if (!userInfoObject.isNull("std_no")) {
                            String stdNo = userInfoObject.getString("std_no");     //학번
                            if (!stdNo.equals("null") && !stdNo.equals(null) && !stdNo.equals("")) {
                                studentId = stdNo;
                            }
                        }
                    }

                    // An empty ID shows the "invalid" notice; otherwise the person request below
                    // is sent.
                    if (studentId.equals("")) {
                        owner.showNoticeDialog("알림", "ID Card 이용 대상이 아닙니다.", "invalid", "");
                    }

                    if (!studentId.equals("")) {
                        owner.requestPersonInfoWithToken(studentId);
                    }
                }
            } else {
                // A missing errorCode throws, and the catch below ends the method without
                // feedback.
                String errorCode = jsonObject.getString("errorCode");
            }
        }catch (JSONException jSONException) {
            jSONException.getMessage();
        }
    }
}
