/*
 * Activity that drives the login flow. onCreate reads the "mode" intent extra and does one of four
 * things: it loads a portal page in a WebView with a JavaScript bridge, shows the privacy-consent
 * screen, finishes, or treats the value as a user id and requests person info with a stored token.
 * Requests go through AsyncHttpClient, and each reply goes to a handler built with this activity
 * and an integer code. Request bodies are JSON encrypted by CryptoHelper and sent as a single
 * "key" parameter. Local state lives in the private SQLite database "xid_menu". The static toast
 * and noticeDialog are shared across instances, and onCreate must run before showNotice or the
 * request methods because it creates noticeDialog and cryptoHelper.
 */
package com.vallavo.vallavo_idcard;

import crypto.CryptoHelper;

import app.auth.DialogActionListener;
import app.auth.LoginResponseHandler;
import app.auth.LoginWebViewResponseHandler;
import app.auth.PrivacyConsentClickListener;
import app.auth.NotiReadClickListener;
import app.auth.LoggingWebViewClient;
import app.auth.DismissDialogClickListener;
import app.auth.UpdateDialogListener;
import app.auth.ConsoleLogChromeClient;
import app.auth.NavigateClickListener;
import app.auth.JsBridgeWebViewClient;
import app.auth.InsetsPaddingListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;

public class loginWebView extends Activity {
    public static final String TAG = "loginWebView";
    /**
     * These statics live for the whole process, so their values outlast any single activity
     * instance.
     */
    public static String installedVersion = "";
    public static String minimumVersion = "";
    public static String appPackageName = "";
    public static String retryStudentNumber = "";
    public static int requestRetryCount = 0;
    public static String portalUserId = "";
    /**
     * Kept static so showToast reuses one Toast instead of stacking new ones.
     */
    public static Toast toast;
    /**
     * Recreated in each onCreate with the dialog_whole layout. showNotice reads its views and
     * onPause dismisses it.
     */
    public static Dialog noticeDialog;
    /**
     * Created in onCreate. Every method that encrypts or decrypts depends on it, so none of them
     * may run before onCreate.
     */
    public CryptoHelper cryptoHelper;
    public WebView webView;
    public ProgressDialog progressDialog;
    public Button notiConfirmButton;
    public Button notiCloseButton;
    /**
     * onResume sets this to 1 when the privacy table is empty and to 0 otherwise. Once it is 1,
     * onResume skips the table check and the prompt unless something sets it back.
     */
    public int privacyAgreedState = 0;                         // 개인정보 동의 팝업창 관리


    /**
     * Builds a new dialog on each call and sets up its buttons by mode. "newversion" and "noti"
     * show the two action buttons, while "expire" and "invalid" show only the close button and
     * hide ll_month. mode must be non-null, and any other value leaves the layout's defaults.
     */
    public final void showNoticeDialog(String title, String body, String mode, String updateDate) {
        // 공지사항 팝업창 열기

        studentcard.restartFlag = 1;
        // A local dialog, separate from the static noticeDialog, so onPause does not dismiss this
        // one.
        Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notice);
        // Back presses and outside touches cannot close it; only the button listeners can.
        dialog.setCancelable(false);

        TextView titleView = dialog.findViewById(R.id.tv_title);
        TextView bodyView = dialog.findViewById(R.id.tv_body);
        Button cancelButton = dialog.findViewById(R.id.bt_item_btn1);
        Button actionButton1 = dialog.findViewById(R.id.bt_item_btn2);
        Button actionButton2 = dialog.findViewById(R.id.bt_item_btn3);
        LinearLayout temporary = dialog.findViewById(R.id.ll_month);

        titleView.setText(title);
        bodyView.setText(body);

        if(mode.equals("newversion")) {

            dialog.setCancelable(false);
            cancelButton.setVisibility(View.GONE);
            actionButton1.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.VISIBLE);
            actionButton1.setText(getText(R.string.notice_ok).toString());
            actionButton2.setText(getText(R.string.notice_nope).toString());
        }
        else if (mode.equals("expire")) {
            cancelButton.setVisibility(View.VISIBLE);
            actionButton1.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
            temporary.setVisibility(View.GONE);
            cancelButton.setText(getText(R.string.notice_close).toString());


        }
        else if (mode.equals("invalid")) {
            cancelButton.setVisibility(View.VISIBLE);
            actionButton1.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
            temporary.setVisibility(View.GONE);
            cancelButton.setText(getText(R.string.notice_close).toString());
        }
        else if (mode.equals("noti")){
            cancelButton.setVisibility(View.GONE);
            actionButton1.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.VISIBLE);
            actionButton1.setText("다시보지않기");
            actionButton2.setText("닫기");
        }

        // Listeners go on all three buttons whatever the mode. Hidden buttons simply cannot be
        // clicked. The cancel and second action buttons share DialogActionListener with indexes 0
        // and 1, and only the first action button gets updateDate.
        cancelButton.setOnClickListener(new DialogActionListener(this, dialog, mode, 0));

        actionButton1.setOnClickListener(new UpdateDialogListener(this, dialog, mode, updateDate, 0));

        actionButton2.setOnClickListener(new DialogActionListener(this, dialog, mode, 1));

        Point size = new Point();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // Replaces the window's default background with a transparent one so only the layout's own
        // drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Showing a dialog for an activity that is finishing can fail with a window token error,
        // so in that case the dialog is built but never shown.
        if(!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Posts with no parameters. Its reply handler gets code 2, which is distinct from the 0, 1, 3
     * and 6 used by the other requests in this class.
     */
    public final void checkAppVersion() {
        String appver_url = this.getResources().getString(R.string.server_url) + "get_app_version";

        studentcard.writeLog(this.getClass().getSimpleName(), "resume");

        AsyncHttpClient appver_client = new AsyncHttpClient();
        appver_client.post(appver_url, null, new LoginWebViewResponseHandler(this, 2));

    }

    /**
     * Reads the first jwt_token row and sends its second column as a Bearer token to "person.new",
     * with a 25-second timeout. The handler gets userXid and code 1.
     */
    public final void requestPersonInfoWithToken(String userXid) {

        // 저장된 토큰이 없으면 개인정보 동의 화면을 띄움
        SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        // Creating the table first keeps the select from failing on a fresh install.
        db.execSQL("create table if not exists jwt_token(access TEXT,refresh TEXT)");
        Cursor cursor = db.rawQuery("select * from jwt_token ",null);
        cursor.moveToFirst();
        // With no stored row, studentcard.refreshToken keeps whatever value it already had, and
        // that value is sent in the header below.
        if(cursor.getCount()>0) {
            // Index 1 is the refresh column, because select * returns columns in table order
            // (access, refresh).
            studentcard.refreshToken = cursor.getString(1);
        }else{
            // This only swaps the screen; the request below is still sent.
            showPrivacyScreen();
        }

        // Both are closed before the post. The post is asynchronous and does not need them.
        cursor.close();
        db.close();
        String token_header = studentcard.refreshToken;

        String url = this.getResources().getString(R.string.server_url) + "person.new";
        AsyncHttpClient client = new AsyncHttpClient();

        client.addHeader("Authorization", "Bearer " + token_header);
        client.setTimeout(25000);
        client.setUserAgent("androidv2.65");
        client.post(url, null, new LoginResponseHandler(this, userXid, 1));
    }

    /**
     * When offline it calls the superclass onResume and sends nothing; isNetworkUnavailable has
     * already shown a toast. Otherwise it posts the encrypted JSON {"duser_id": userId} to
     * "person.do" with reply code 0.
     */
    public final void fetchPersonDetail(String userId) {
        if (isNetworkUnavailable()) {
            super.onResume();
        } else {
            String url = this.getResources().getString(R.string.server_url) + "person.do";

            JSONObject json = new JSONObject();

            try {
                json.put("duser_id", userId);
            } catch (JSONException je) {
                je.getMessage();
            }

            String key = "";

            try {
                String raw = json.toString();
                // If encryption throws, key stays "" and the request is still sent with an empty
                // key.
                key = cryptoHelper.encrypt(raw);
            }
            catch (UnsupportedEncodingException e) {
                e.getMessage();
            }

            json.toString();
            RequestParams params = new RequestParams();
            params.put("key", key);

            studentcard.writeLog(this.getClass().getSimpleName(), "resume");
            AsyncHttpClient client = new AsyncHttpClient();
            try {
                // A new store is built on each call and published through studentcard.cookieStore.
                // If this throws, the request goes out with the client's default cookie handling.
                studentcard.cookieStore = new PersistentCookieStore(this.getApplicationContext());
                client.setCookieStore(studentcard.cookieStore);
            }catch (Exception e){
                e.getMessage();
            }

            client.setUserAgent("androidv2.65");
            client.post(url, params, new LoginWebViewResponseHandler(this, 0));
        }
    }

    /**
     * Same request as fetchPersonDetail, with two differences: it adds the access token as a
     * Bearer header, and its reply handler gets code 6.
     */
    public final void fetchPersonDetailWithToken(String accessToken, String userXid) {
        if (this.isNetworkUnavailable()) {                // 앱에 네트워크 미연결이면
            super.onResume();
        } else {
            String url = this.getResources().getString(R.string.server_url) + "person.do";

            JSONObject json = new JSONObject();

            try {
                json.put("duser_id", userXid);
            } catch (JSONException je) {
                je.getMessage();
            }

            String key = "";

            try {
                String raw = json.toString();
                key = cryptoHelper.encrypt(raw);
            } catch (UnsupportedEncodingException e) {
                e.getMessage();
            }

            json.toString();
            RequestParams params = new RequestParams();
            params.put("key", key);

            studentcard.writeLog(this.getClass().getSimpleName(), "resume");
            AsyncHttpClient client = new AsyncHttpClient();
            try {
                studentcard.cookieStore = new PersistentCookieStore(this.getApplicationContext());
                client.setCookieStore(studentcard.cookieStore);
            } catch (Exception e) {
                e.getMessage();
            }

            client.addHeader("Authorization", "Bearer " + accessToken);
            client.setUserAgent("androidv2.65");
            client.post(url, params, new LoginWebViewResponseHandler(this, 6));
        }
    }

    /**
     * Returns true only after it has shown the no-network toast. Case by case: with mobile info
     * present, the result is true when neither mobile nor Wi-Fi is CONNECTED. For example, mobile
     * DISCONNECTED and Wi-Fi CONNECTED gives false. Without mobile info, the result is false if
     * Wi-Fi is connected and true otherwise.
     */
    public final boolean isNetworkUnavailable() {

        try {
            ConnectivityManager Connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && Connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null) {
                if (!(Connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
                        && !(Connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                    String err = getText(R.string.no_network_message).toString();
                    showToast(err);      // 와이파이, 유심, 전부다 안될때
                    return true;
                } else return false;
            } else if (Connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                //유심 연결 안되어있을때 와이파이 확인
                return false;
            } else {
                String err = getText(R.string.no_network_message).toString();
                showToast(err);      // 와이파이, 유심, 전부다 안될때
                return true;
            }
        } catch(Exception e) {

            // Any exception, such as missing Wi-Fi info, counts as "available", so callers go
            // ahead with their request.
            return false;
        }
    }

    /**
     * Replaces the whole content view, so the WebView layout is no longer on screen. The two areas
     * get navigation codes 0 and 1.
     */
    public final void showPrivacyScreen() {

        setContentView(R.layout.activity_privacy);
        LinearLayout main = findViewById(R.id.ll_privacy);
        LinearLayout exit_app = findViewById(R.id.ll_bottom_exit);
        main.setOnClickListener(new NavigateClickListener(this, 0));
        exit_app.setOnClickListener(new NavigateClickListener(this, 1));
    }

    /**
     * Builds a card record from the first xid_log4 row and posts it encrypted to
     * "vallavo_add_card_mobile" with reply code 1. The table must exist and hold at least one row,
     * or the cursor reads throw.
     */
    public final void submitCardInfo() {
        String add_url = getApplicationContext().getResources().getString(R.string.server_url) + "vallavo_add_card_mobile";

        SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("select * from xid_log4",null);
        cursor.moveToFirst();

        String key = "";
        String UID;
        try {
            // Column 1 holds the id in encrypted form. If decryption fails, UID becomes "" and the
            // card number below is "11" followed by eleven zeros.
            UID = cursor.getString(1);                                               // 학번
            UID = cryptoHelper.decrypt(UID);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            UID = "";
        }

        String HAG_SABEON = UID;
        String KOR_NAME = cursor.getString(3);

        String ou_id = "ou_id";

        String CARDNO = "11";

        // Left-pads UID with zeros to 11 characters after the "11" prefix. For example, an
        // 8-character UID gives plus = 3, so the result is "11" + "000" + UID, 13 characters in
        // all. A UID longer than 11 makes plus negative, so the loop adds nothing.
        int plus = 11 - UID.length();
        for (int i = 0; i < plus; i++) {
            CARDNO = CARDNO + "0";
        }

        CARDNO = CARDNO + UID;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CARDNO", CARDNO); //이거 카드번호란임.
            jsonObject.put("HAG_SABEON", HAG_SABEON);
            jsonObject.put("KOR_NAME", KOR_NAME);
            jsonObject.put("ou_id", ou_id);
            // Columns 4, 5 and 7 are read here, before the cursor is closed below. Moving them
            // after the close would make the reads fail.
            jsonObject.put("ENG_NAME", cursor.getString(4));
            jsonObject.put("DEPARTNAME", cursor.getString(5));
            jsonObject.put("POSITIONNAME", cursor.getString(7));

        } catch (JSONException jsone) {
            jsone.getMessage();
        }

        jsonObject.toString();
        cursor.close();
        db.close();

        try {
            String raw = jsonObject.toString();

            key = cryptoHelper.encrypt(raw);
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }

        RequestParams params = new RequestParams();
        params.put("key", key);

        AsyncHttpClient add_client = new AsyncHttpClient();
        add_client.setTimeout(25000);
        add_client.setUserAgent("androidv2.65");
        add_client.post(add_url, params, new LoginWebViewResponseHandler(this, 1));
    }

    /**
     * noticeDialog must already exist from onCreate. On a 1080-pixel-wide screen, for example, the
     * window is set to 864 pixels wide.
     */
    public final void showNotice() {

        String noti_content = "";

        Point size = new Point();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // 가로사이즈를 80프로로
        noticeDialog.getWindow().setLayout((int) (size.x * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);

        notiConfirmButton = noticeDialog.findViewById(R.id.notiBtn2);
        notiCloseButton = noticeDialog.findViewById(R.id.notiBtn);
        TextView noticeTitle = noticeDialog.findViewById(R.id.noticeTitle);
        TextView noticeBody = noticeDialog.findViewById(R.id.noticeBody);

        // 모바일 클라이언트 기준 기계 시간
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        // A fixed-width digit timestamp, so comparing it as a string against start_date and
        // end_date orders the same way as comparing times.
        String today = sdfNow.format(date);

        SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists noti_config(sun INTEGER PRIMARY KEY AUTOINCREMENT," +
                "config_type TEXT,is_use TEXT,subject TEXT,content TEXT,start_date TEXT,end_date TEXT,update_date TEXT,is_read TEXT);");

        // The query keeps notices whose window covers now, newest update_date first. Only that
        // first row is checked below, so an older unread notice is not shown when the newest one
        // is read.
        Cursor cursor = db.rawQuery("select * from noti_config where start_date<='" + today + "' and end_date>='" + today + "' order by update_date desc ", null);
        cursor.moveToFirst();

        // 사용 중이고 아직 읽지 않은 공지가 있으면 그것의 메시지 띄우기
        if (cursor.getCount() > 0) {
            // Column 2 is is_use and column 8 is is_read, following the table's declared column
            // order.
            if (cursor.getString(2).equals("1") && cursor.getString(8).equals("0")) {
                String encodediId = "";
                try {
                    // URL-decodes the title and content, turning '+' into spaces and %XX sequences
                    // into UTF-8 characters. If decoding fails, both keep their "" start values.
                    encodediId = URLDecoder.decode(cursor.getString(3), "UTF-8");               //공지사항 제목
                    noti_content = URLDecoder.decode(cursor.getString(4), "UTF-8");             //공지사항 내용
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                noticeTitle.setText(encodediId);
                noticeBody.setText(noti_content);

                String updateDate = cursor.getString(7);
                // 팝업창 형태의 공지사항 화면
                showNoticeDialog(encodediId, noti_content, "noti", updateDate);

                // 다시보지 않기 버튼 클릭 시
                notiConfirmButton.setOnClickListener(new NotiReadClickListener(this, updateDate, 0));

                // 닫기 버튼 클릭 시
                notiCloseButton.setOnClickListener(new DismissDialogClickListener(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Calling this again while a toast is visible replaces its text instead of queuing another.
     * The Toast keeps the context of the first activity that created it.
     */
    public final void showToast(String message) {        // 더이상 토스트 안뜨게 제어 - 누적 방지
        if(toast == null) {
            //변수 초기화가 안되었다면
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            //변수가 다른 토스트에 의해 이미 생성되었다면
            toast.setText(message);
        }
        toast.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cryptoHelper = new CryptoHelper();
        // The return value is discarded.
        getApplicationContext();
        setContentView(R.layout.web_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 onward, padding for window insets is applied to the root layout.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.masterLayout), new InsetsPaddingListener(1));
        }

        noticeDialog = new Dialog(loginWebView.this);
        noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noticeDialog.setContentView(R.layout.dialog_whole);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry extras with a non-null "mode", or the calls below throw.
        String xid = extras.getString("mode");

        if(xid.equals("webview")) {
            // noticeDialog was created just above and not shown yet, so in webview mode the config
            // request is always sent, with reply code 3.
            if (!noticeDialog.isShowing()) {
                String con_url = this.getResources().getString(R.string.server_url) + "get_vallavo_config";
                AsyncHttpClient config_client = new AsyncHttpClient();
                config_client.setUserAgent("androidv2.65");
                config_client.post(con_url, null, new LoginWebViewResponseHandler(this, 3));
            }

            webView = new WebView(this);
            webView = findViewById(R.id.myWebView);

            // Lifts StrictMode limits on this thread, so disk and network work done here is not
            // flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            WebSettings webSettings = webView.getSettings();
            // JavaScript has to be enabled for page scripts to call the AndroidInterface object
            // registered below.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            String vallavo_url = "https://mobileid.campus.example:9080/portal/enter";
            String postData = "client_id=" + "IDCARD";
            // Starts the page load as a form POST whose body is client_id=IDCARD.
            webView.postUrl(vallavo_url, EncodingUtils.getBytes(postData, "BASE64"));

            webView.addJavascriptInterface(new JsBridgeWebViewClient(this, webView), "AndroidInterface");

            webView.setWebViewClient(new LoggingWebViewClient());
            webView.setWebChromeClient(new ConsoleLogChromeClient());
        }
        else if (xid.equals("pri")){
            showPrivacyScreen();
        }
        else if (xid.equals("") || xid.equals(null)){
            finish();
        }
        else{
            // Any other value is taken as the user id for the token-based person request.
            requestPersonInfoWithToken(xid);
        }
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getText(R.string.loading_prompt).toString());
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The field is static and is only set in onCreate, so it is null-checked before use.
        if(noticeDialog != null && noticeDialog.isShowing()) {      // 백그라운드로 가면 공지 dialog 닫기
            noticeDialog.dismiss();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 개인정보 동의 내역이 없으면 동의 팝업 띄우기
        if(privacyAgreedState != 1) {
            SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE if not exists privacy(privacy TEXT,gita TEXT)");
            Cursor cursor = db.rawQuery("select * from privacy", null);
            // An empty privacy table sets the state to 1 and shows the prompt. Its buttons pass
            // codes 1 and 0 to PrivacyConsentClickListener.
            if (cursor.getCount() == 0) {
                privacyAgreedState = 1;
            } else {
                privacyAgreedState = 0;
            }
            cursor.close();
            db.close();

            if (privacyAgreedState == 1) {
                String message_str = getText(R.string.text_new_noti).toString();
                new AlertDialog.Builder(this).setTitle(getText(R.string.notice_title).toString())
                        .setMessage(message_str)
                        .setIcon(R.drawable.alert)
                        .setPositiveButton(getText(R.string.notice_ok).toString(), new PrivacyConsentClickListener(this, 1))
                        .setNegativeButton(getText(R.string.notice_nope).toString(), new PrivacyConsentClickListener(this, 0))
                        .show();
            }
        }
    }
}
