/*
 * Shows a campus ID card built from credentials stored in the local SQLite database "xid_menu".
 * When no session is in memory it routes to a login screen, and it sends HTTP requests whose
 * replies go to StudentCardResponseHandler with a mode number. It starts BaseApduService for NFC
 * once a card number is stored. Public static fields hold the session (user id, password,
 * department, type, refresh token, cookie store, shared toast and notice dialog), so other classes
 * and later instances of this activity see the same values. onCreate must run first, because it
 * creates the encoder and the notice dialog that onResume, showNotice and the photo methods use.
 */
package com.vallavo.vallavo_idcard;

import tasks.DelayedTask;

import crypto.CryptoHelper;

import app.auth.DialogActionListener;
import app.auth.DismissDialogClickListener;
import app.auth.InsetsPaddingListener;
import app.auth.NotiReadClickListener;
import app.auth.StudentCardResponseHandler;
import app.auth.ToolbarActionClickListener;
import app.auth.UpdateDialogListener;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;

public class studentcard extends Activity {
    public static final String TAG = "studentcard";

    /**
     * Request code that onActivityResult compares against; only a result launched with this same
     * code is handled as a picked photo.
     */
    int VISIT_ALBUM = 1010;
    public TextView cardNameView;
    public TextView englishNameView;
    public TextView departmentView;
    public TextView departmentEnView;
    public TextView cardIdView;
    public TextView label1View;
    public TextView label2View;
    public TextView label3View;
    public TextView csView;
    public TextView csEnView;
    public ImageView photoView;

    public Intent serviceIntent;
    public Button positiveButton;
    public Button negativeButton;
    public CryptoHelper encoder;

    /**
     * Per-instance display values filled from the stored row in onResume; they start as "" so the
     * text checks during rendering compare against strings rather than null.
     */
    public String englishNameAlt = "";
    public String departmentEnglish = "";
    public String college = "";
    public String collegeEnglish = "";
    /**
     * Set only for user type 9; when non-empty it replaces the id in the card id field.
     */
    public String expiryDate = "";

    /**
     * Session state kept across activity instances; onDestroy clears only userId, which sends the
     * next onResume down the stored-row login path.
     */
    public static String englishName = "";
    public static String userId = "";
    public static String userName = "";
    public static String password = "";
    public static String department = "";
    public static int userType;
    public static String refreshToken = "";
    /**
     * When this is 1, the next onResume finishes the activity and resets it to 0 without touching
     * the card.
     */
    public static int restartFlag = 0;
    /**
     * Set to true when the activity pauses with the service running, and back to false just before
     * the service is restarted.
     */
    public static boolean nfcPaused = false;
    /**
     * Counts consecutive resumes that found no stored row; the second one in a row finishes the
     * activity instead of opening the login screen again.
     */
    public static int loginAttempts = 0;

    /**
     * A single toast reused by showToast so a new message replaces the text on screen instead of
     * queueing another toast.
     */
    public static Toast toast = null;
    /**
     * Created in onCreate with the dialog_notice layout; showNotice sets its size, text and
     * buttons, and onPause dismisses it.
     */
    public static Dialog dialog = null;

    /**
     * Copies of the session values that the rendering in onResume reads; savedUserType picks which
     * field labels are shown.
     */
    public static String cardName = "";
    public static String cardId = "";
    public static String cardDepartment = "";
    public static String cardNumber = "";
    public static int savedUserType;

    /**
     * Assigned in requestPhoto; a non-null value is one of the three conditions onResume needs
     * before it treats the session as live.
     */
    public static PersistentCookieStore cookieStore;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_card);

        // The inset padding listener is attached only on API 29 and above; older devices keep the
        // layout's own padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.studentCard), new InsetsPaddingListener(2));
        }

        // FLAG_SECURE keeps the card window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        bindViews();

        // The encoder must exist before onResume runs, because onResume decrypts the stored id and
        // password with it.
        encoder = new CryptoHelper();
        // The current static session values are copied into the card fields, so the card has
        // values to render before onResume reloads them.
        cardId = userId;
        cardName = userName;
        cardDepartment = department;
        savedUserType = userType;

        // The shared dialog is built here because onResume calls dialog.isShowing() and showNotice
        // fills it; both would fail on a null dialog.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notice);
    }

    @Override
    public final void onBackPressed() {
        // The task is sent to the back before the activity finishes, so the back key hides the app
        // instead of returning to an earlier screen in the task.
        moveTaskToBack(true);
        finish();
    }

    @Override
    public final void onDestroy() {
        // The NFC service is stopped with the activity, and clearing userId makes the next
        // instance rebuild the session from the stored row.
        if (serviceIntent != null) stopService(serviceIntent);
        userId = "";
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only when the service was started: nfcPaused is raised and a DelayedTask with code 3 is
        // posted to run 10000 ms (10 s) later.
        if (serviceIntent != null) {
            nfcPaused = true;
            new Handler().postDelayed(new DelayedTask(3, this), 10000);
        }
        // The notice is dismissed so it is not left showing while the activity is out of view.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The tables are created if absent, so the query below cannot fail on a fresh install;
        // only the first row of xid_log4 is ever read.
        SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
        db.execSQL("create table if not exists xid_log4(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_name_e TEXT,xid_dept TEXT,xid_dept_e TEXT,xid_cs TEXT,xid_cs_e TEXT,xid_gubun TEXT);");
        db.execSQL("create table if not exists card_info(cardnum TEXT,gita TEXT)");
        Cursor c = db.rawQuery("select xid_id ,xid_pass,xid_name,xid_name_e,xid_dept,xid_dept_e,xid_cs,xid_cs_e,xid_gubun from xid_log4", null);
        c.moveToFirst();

        // The restart path finishes the activity, resets the flag, and closes the cursor and
        // database before returning.
        if (restartFlag == 1) {
            finish();
            restartFlag = 0;
            c.close();
            db.close();
            return;
        } else {
            // mobile network first, wifi as fallback; a failing check counts as connected
            boolean isConnected;
            try {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                // The mobile network is consulted only when its NetworkInfo and state exist;
                // otherwise the decision rests on wifi alone.
                if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null &&
                        connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null) {
                    isConnected = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                            connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
                } else {
                    isConnected = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
                }
                // The toast is shown before the activity finishes, so the user sees why the card
                // closed.
                if (!isConnected) showToast(getText(R.string.networkerrormsg).toString());
            } catch (Exception ignored) { isConnected = true; }
            // Without a connection the card closes at once; nothing below runs.
            if (!isConnected) {
                finish();
                c.close();
                db.close();
                return;
            }

            // No stored credentials. For example, the first resume with an empty table raises
            // loginAttempts from 0 to 1 and opens loginWebView with mode "pri"; if the table is
            // still empty on the next resume, the count becomes 2, is reset to 0 and the activity
            // finishes.
            if (c.getCount() == 0) {
                loginAttempts++;
                c.close();
                db.close();
                if (loginAttempts > 1) {
                    loginAttempts = 0;
                    finish();
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), loginWebView.class);
                intent.putExtra("mode", "pri");
                startActivity(intent);
                return;
            } else {
                // A stored row exists, so the failed-attempt count is reset.
                loginAttempts = 0;
                String storedId;
                // A live session needs a user id, a card number and a cookie store. The config
                // request is skipped while the notice dialog is showing; its reply goes to the
                // handler in mode 0, and the code then falls through to reload the row.
                if (!userId.equals("") && !cardNumber.equals("") && cookieStore != null) {
                    if (!dialog.isShowing()) {
                        String URL = getResources().getString(R.string.xidurl) + "get_vallavo_config";
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setUserAgent("androidv2.65");
                        client.post(URL, null, new StudentCardResponseHandler(this, 0));
                    }
                } else {
                    // No live session: the stored row decides which login screen opens. Type 9
                    // goes to loginOuter in "auto" mode; every other type goes to loginWebView
                    // with the stored id as its mode.
                    storedId = "";
                    // Column 8 (xid_gubun) is parsed as an int; Integer.parseInt throws
                    // NumberFormatException when the value is not numeric.
                    userType = Integer.parseInt(c.getString(8));
                    if (userType == 9) {
                        Intent intent = new Intent(getApplicationContext(), loginOuter.class);
                        intent.putExtra("mode", "auto");
                        startActivity(intent);
                        c.close();
                        db.close();
                        return;
                    }
                    try {
                        storedId = encoder.decrypt(c.getString(0));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // When decryption leaves the id empty, because it returned "" or threw, the
                    // raw column value is used, so encrypted and plain ids both work.
                    if (storedId.equals("")) storedId = c.getString(0);
                    Intent intent = new Intent(getApplicationContext(), loginWebView.class);
                    intent.putExtra("mode", storedId);
                    startActivity(intent);
                    c.close();
                    db.close();
                    return;
                }
                // The session path re-reads the first row to refresh all display fields from
                // storage.
                c.moveToFirst();
                if (c.getCount() > 0) {
                    try {
                        storedId = encoder.decrypt(c.getString(0));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        storedId = "";
                    }
                    if (storedId.equals("")) storedId = c.getString(0);
                    userId = storedId;
                    try {
                        // The password uses the same rule as the id: decrypt it, and fall back to
                        // the raw column when the result is empty.
                        password = encoder.decrypt(c.getString(1));
                    } catch (UnsupportedEncodingException e) {
                        password = "";
                    }
                    if (password.equals("")) password = c.getString(1);
                    userName = c.getString(2);
                    englishNameAlt = c.getString(3);
                    department = c.getString(4);
                    departmentEnglish = c.getString(5);
                    college = c.getString(6);
                    collegeEnglish = c.getString(7);
                    userType = Integer.parseInt(c.getString(8));
                    if (userType == 9) {
                        // Type 9 reads its expiry date from xid_log_t, a table this class queries
                        // but never creates.
                        Cursor c2 = db.rawQuery("select expired_date from xid_log_t", null);
                        c2.moveToFirst();
                        expiryDate = c2.getString(0);
                        // An 8-character value is split as year, month and day. For example
                        // "12345678" becomes "1234", "56" and "78", each followed by its Korean
                        // unit character; any other length is shown unchanged.
                        if (expiryDate.length() == 8) {
                            expiryDate = expiryDate.substring(0, 4) + "년 " + expiryDate.substring(4, 6) + "월 " + expiryDate.substring(6, 8) + "일 ";
                        }
                        c2.close();
                    }
                    // The static and card copies are refreshed from the row, so later rendering
                    // and other classes see the stored values.
                    englishName = c.getString(3);
                    department = c.getString(4);
                    cardId = userId;
                    cardName = userName;
                    cardDepartment = department;
                    savedUserType = userType;
                    // The type is parsed again inside a try, so a failure here goes to writeLog
                    // instead of propagating.
                    try {
                        userType = Integer.parseInt(c.getString(8));
                    } catch (Exception e) {
                        writeLog("sub1 - error8", e.getMessage());
                    }
                }
                // Type 9 swaps to the outer layout and calls bindViews again, because
                // setContentView replaced every view; its photo is then loaded by URL.
                if (!userId.equals("")) {
                    if (userType == 9) {
                        setContentView(R.layout.activity_student_card_outer);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.studentCard), new InsetsPaddingListener(3));
                        }
                        bindViews();
                        loadPhoto();
                    } else {
                        // Other types read the refresh token from column 1 of the first jwt_token
                        // row and send it as a bearer token to person.new, with a 25 s timeout;
                        // the reply goes to the handler in mode 1.
                        SQLiteDatabase db1 = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
                        db1.execSQL("create table if not exists jwt_token(access TEXT,refresh TEXT)");
                        Cursor c2 = db1.rawQuery("select * from jwt_token ", null);
                        c2.moveToFirst();
                        if (c2.getCount() > 0) {
                            refreshToken = c2.getString(1);
                        }
                        c2.close();
                        db1.close();

                        String URL = getResources().getString(R.string.xidurl) + "person.new";
                        AsyncHttpClient client = new AsyncHttpClient();
                        final String bearerAuth = "Bearer " + refreshToken;
                        client.addHeader("Authorization", bearerAuth);
                        client.setTimeout(25000);
                        client.setUserAgent("androidv2.65");
                        client.post(URL, null, new StudentCardResponseHandler(this, 1));
                    }
                }
                // With no card id, every card view is blanked.
                if (cardId.equals("")) {
                    photoView.setImageBitmap(null);
                    cardNameView.setText("");
                    departmentView.setText("");
                    cardIdView.setText("");
                    englishNameView.setText("");
                    departmentEnView.setText("");
                    csView.setText("");
                    csEnView.setText("");
                } else {
                    // only continue while this app's process is in the foreground
                    boolean runningAppProcess = true;
                    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (String activeProcess : processInfo.pkgList) {
                                if (activeProcess.equals(getApplicationContext().getPackageName())) {
                                    runningAppProcess = false;
                                }
                            }
                        }
                    }
                    if (runningAppProcess) return;
                    Cursor c2 = db.rawQuery("select cardnum from card_info", null);
                    c2.moveToFirst();
                    // The card number comes from the first card_info row. The service starts only
                    // on a device with an NFC adapter and when the number is not "0"; each failure
                    // shows its own toast instead.
                    if (c2.getCount() > 0) {
                        cardNumber = c2.getString(0);
                        NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
                        NfcAdapter nfc = nfcManager.getDefaultAdapter();
                        if (nfc == null) {
                            showToast("NFC기능을 지원하지 않는 기기입니다.");
                        } else if (cardNumber.equals("0")) {
                            showToast("카드번호를 생성할 수 없습니다.");
                        } else {
                            nfcPaused = false;
                            // Any running service is stopped before a new intent is started, so
                            // one service is kept per activity instance.
                            if (serviceIntent != null) stopService(serviceIntent);
                            serviceIntent = new Intent(this, BaseApduService.class);
                            startForegroundService(serviceIntent);
                        }
                        // Labels are set only for non-9 types: type 1 gets the student labels,
                        // type 2 the staff labels, and any other type changes only the second and
                        // third labels.
                        if (savedUserType != 9) {
                            if (savedUserType == 1) { // student
                                label1View.setText("학과");
                                label2View.setText("학번");
                                label3View.setText("Student number");
                            } else if (savedUserType == 2) { // staff
                                label1View.setText("학과");
                                label2View.setText("사번");
                                label3View.setText("Employee Number");
                            } else { // staff
                                label2View.setText("사번");
                                label3View.setText("Employee Number");
                            }
                        }
                    }
                    c2.close();
                    // A field shows "" when its value is the literal text "null". The id field
                    // shows the expiry date when one is set, and the card id otherwise.
                    cardNameView.setText(!cardName.equals(null) && !cardName.equals("null") ? cardName : "");
                    departmentView.setText(!cardDepartment.equals(null) && !cardDepartment.equals("null") ? cardDepartment : "");
                    cardIdView.setText(!cardId.equals(null) && !cardId.equals("null") ? (!expiryDate.equals(null) && !expiryDate.equals("null") && !expiryDate.equals("") ? expiryDate : cardId) : "");
                    englishNameView.setText(!englishNameAlt.equals(null) && !englishNameAlt.equals("null") ? englishNameAlt : "");
                    departmentEnView.setText(!departmentEnglish.equals(null) && !departmentEnglish.equals("null") ? departmentEnglish : "");
                    csView.setText(!college.equals(null) && !college.equals("null") ? college : "");
                    csEnView.setText(!collegeEnglish.equals(null) && !collegeEnglish.equals("null") ? collegeEnglish : "");
                }
            }
        }
        c.close();
        db.close();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VISIT_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The picked image is opened twice, because ExifInterface consumes the first
                    // stream; the second stream is decoded into the bitmap.
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    ExifInterface exif = new ExifInterface(in);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    in.close();
                    int exifDegree;
                    // The EXIF orientation is turned into degrees; any other value, such as a flip
                    // or a missing tag, gives 0.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        exifDegree = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        exifDegree = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        exifDegree = 270;
                    } else {
                        exifDegree = 0;
                    }

                    InputStream in2 = getContentResolver().openInputStream(data.getData());
                    Bitmap bmp = BitmapFactory.decodeStream(in2);
                    in2.close();

                    // 90, 180 and 270 degrees lead to a rotated copy. Every other orientation
                    // keeps the decoded bitmap as is.
                    if (exifDegree == 90 || exifDegree == 180 || exifDegree == 270) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(exifDegree, bmp.getWidth(), bmp.getHeight());
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    }

                    SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
                    // The profile table is dropped and recreated before the insert, so it only
                    // ever holds the latest photo for userId.
                    db.execSQL("drop table if exists vallavo_profile;");
                    db.execSQL("create table if not exists vallavo_profile(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,image BLOB,image_sub TEXT);");

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // JPEG quality 10 keeps the stored blob small at the cost of image quality.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 10, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    ContentValues row = new ContentValues();
                    row.put("xid_id", userId);
                    row.put("image", byteArray);
                    db.insert("vallavo_profile", null, row);

                    db.close();
                } catch (Exception e) {
                    e.toString();
                    showToast("사진을 저장하지 못했습니다.");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showToast("사진 선택 취소");
            }
        }
    }

    /**
     * Must run after each setContentView, since the fields otherwise keep views from the replaced
     * layout.
     */
    public final void bindViews() {
        cardNameView = findViewById(R.id.holderName);
        englishNameView = findViewById(R.id.engName);
        departmentView = findViewById(R.id.departmentKorean);
        departmentEnView = findViewById(R.id.departmentEng);
        cardIdView = findViewById(R.id.cardId);
        label1View = findViewById(R.id.label1);
        TextView label1EngView = findViewById(R.id.label1Eng);
        label2View = findViewById(R.id.label2);
        label3View = findViewById(R.id.label3);
        csView = findViewById(R.id.collegeKorean);
        csEnView = findViewById(R.id.collegeEng);
        TextView appNameView = findViewById(R.id.appTitle);
        TextView appNameSubView = findViewById(R.id.appTitleEng);
        photoView = findViewById(R.id.profilePhoto);

        // Tapping the photo is handled by ToolbarActionClickListener with code 0.
        photoView.setOnClickListener(new ToolbarActionClickListener(this, 0));
    }

    /**
     * Builds a JSON with the user id and the token from xid_log_t, encrypts it, and passes it as
     * the key query parameter of the image URL; Picasso falls back to the noimage drawable on
     * error.
     */
    public final void loadPhoto() {
        SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
        db.execSQL("create table if not exists vallavo_profile(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,image BLOB,image_sub TEXT);");
        String url;
        Cursor cursor = db.rawQuery("select token from xid_log_t", null);
        cursor.moveToFirst();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ou_id", userId);
            jsonObject.put("bravo", cursor.getString(0));
        } catch (JSONException e) {
            e.getMessage();
        }
        cursor.close();

        String key;
        try {
            // If encryption throws, the key is empty and the request is still made.
            key = encoder.encrypt(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
            key = "";
        }
        url = getResources().getString(R.string.xidurl) + "vallavo_outer_my_image?key=" + key;
        try {
            Picasso.with(this)
                    .load(url)
                    .error(R.drawable.noimage)
                    .into(photoView);
        } catch (Exception e) {
            photoView.setImageResource(R.drawable.noimage);
        }
        db.close();
    }

    /**
     * Shows the placeholder image first, then posts the encrypted user id as "key" to photo2.do
     * with the given access token as a bearer header; the reply goes to the handler in mode 2.
     */
    public final void requestPhoto(String accessToken) {
        SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
        db.execSQL("create table if not exists vallavo_profile(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,image BLOB,image_sub TEXT);");
        photoView.setImageResource(R.drawable.noimage);
        String URL = getResources().getString(R.string.xidurl) + "photo2.do";
        RequestParams rq = new RequestParams();
        JSONObject jo = new JSONObject();
        try {
            jo.put("duser_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String key;
        try {
            key = encoder.encrypt(jo.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            key = "";
        }
        rq.put("key", key);
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            // A new persistent cookie store is made and also stored in the static cookieStore,
            // which meets one of onResume's conditions for a live session.
            client.setCookieStore(cookieStore = new PersistentCookieStore(getApplicationContext()));
        } catch (Exception ignored) {
        }
        client.addHeader("Authorization", "Bearer " + accessToken);
        client.setUserAgent("androidv2.65");
        client.post(URL, rq, new StudentCardResponseHandler(this, 2));
        db.close();
    }

    /**
     * Appends a timestamped "name text" line to a file on external storage, but only while the
     * current day is at or before a fixed cut-off.
     */
    public static void writeLog(String name, String txt) {
        long nowTime = System.currentTimeMillis();
        Date nDate = new Date(nowTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        // A yyyyMMdd string read as an int keeps calendar order, so a single integer comparison
        // against the cut-off decides whether to log.
        int szDate = Integer.parseInt(simpleDateFormat.format(nDate));
        // file logging is only active up to this cut-off date
        if (szDate <= 20170430) {
            long nowTime2 = System.currentTimeMillis();
            Date nDate2 = new Date(nowTime2);
            DateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
            DateFormat timeFmt = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
            String writeStr = dateFmt.format(nDate2) + " " + timeFmt.format(nDate2) + " : " + name + " " + txt;
            try {
                // The FileWriter is opened in append mode, and any write failure is ignored.
                BufferedWriter writer = new BufferedWriter(new FileWriter("/sdcard/SmartCheck.txt", true));
                writer.write(writeStr, 0, writeStr.length());
                writer.newLine();
                writer.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A new toast is made only on first use; later calls change the text of the shared toast and
     * show it again.
     */
    public final void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Builds a fresh dialog on every call. "noti" shows the two close buttons, "expire" shows only
     * the OK button, and any other flag keeps the layout's own visibility.
     */
    public final void showDialog(String title, String msg, String flag, String updateCheckTime) {
        final Dialog alertDialog = new Dialog(studentcard.this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_notice2);

        TextView dialog_title = alertDialog.findViewById(R.id.dialog_title2);
        TextView dialog_msg = alertDialog.findViewById(R.id.dialog_msg2);
        Button positive = alertDialog.findViewById(R.id.button1);
        Button negative2 = alertDialog.findViewById(R.id.button2);
        Button negative = alertDialog.findViewById(R.id.button3);

        dialog_title.setText(title);
        dialog_msg.setText(msg);
        if (flag.equals("noti")) {
            positive.setVisibility(View.GONE);
            negative.setVisibility(View.VISIBLE);
            negative2.setVisibility(View.VISIBLE);
            negative.setText("다시보지않기");
            negative2.setText("닫기");
        } else if (flag.equals("expire")) {
            positive.setVisibility(View.VISIBLE);
            negative.setVisibility(View.GONE);
            negative2.setVisibility(View.GONE);
            positive.setText(getText(R.string.dialog_ok).toString());
        }
        // All three listeners are attached whatever the flag, and each receives the flag; the
        // update listener also gets updateCheckTime.
        positive.setOnClickListener(new DialogActionListener(this, alertDialog, flag, 2));
        negative.setOnClickListener(new UpdateDialogListener(this, alertDialog, flag, updateCheckTime, 1));
        negative2.setOnClickListener(new NotiReadClickListener(alertDialog, flag, 1));
        WindowManager w = getWindowManager();
        Point size = new Point();
        w.getDefaultDisplay().getSize(size);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is not shown once the activity is finishing, because the window it would
        // attach to is going away.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    public final void showNotice() {
        String subj = "";
        String cont = "";
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // The shared dialog is set to 80% of the display width; for example, a 1080 px wide
        // display gives 864 px.
        dialog.getWindow().setLayout((int) (point.x * (0.8f)), ViewGroup.LayoutParams.WRAP_CONTENT);
        positiveButton = dialog.findViewById(R.id.positiveButton);
        negativeButton = dialog.findViewById(R.id.negativeButton);
        TextView subject = dialog.findViewById(R.id.subject2);
        TextView content = dialog.findViewById(R.id.content);
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        String today = format.format(date);
        SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
        db.execSQL("create table if not exists noti_config(sun INTEGER PRIMARY KEY AUTOINCREMENT,config_type TEXT,is_use TEXT,subject TEXT,content TEXT,start_date TEXT,end_date TEXT,update_date TEXT,is_read TEXT);");
        // yyyyMMddHHmmss strings have a fixed width, so comparing them as text matches time order;
        // only notices whose start and end range covers now are returned, newest update first.
        Cursor cur = db.rawQuery("select * from noti_config where start_date<='" + today + "' and end_date>='" + today + "' order by update_date desc ", null);
        cur.moveToFirst();
        // Only the first row is checked. It is shown only when is_use (column 2) is "1" and
        // is_read (column 8) is "0".
        if (cur.getCount() > 0 && cur.getString(2).equals("1") && cur.getString(8).equals("0")) { // is_use, is_read
            ActivityManager m = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = m.getRunningTasks(1);
            if (null != taskList && taskList.size() > 0) {
                ComponentName cn = taskList.get(0).topActivity;
                ActivityInfo activityInfo;
                try {
                    activityInfo = getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
                    // When the top activity's metadata marks it as the login web view, nothing is
                    // shown and the cursor and database are closed before returning.
                    String homeActivityType = activityInfo.metaData.getString("activity_type");
                    if ("LOGIN_WEBVIEW".equals(homeActivityType)) {
                        cur.close();
                        db.close();
                        return;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
            String nextDate = "";
            try {
                // Subject and content are stored URL-encoded and are decoded as UTF-8; if decoding
                // throws, both stay "".
                subj = URLDecoder.decode(cur.getString(3), "UTF-8");
                cont = URLDecoder.decode(cur.getString(4), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            subject.setText(subj);
            content.setText(cont);
            nextDate = cur.getString(7);
            // The notice is displayed through showDialog with the "noti" flag and its update_date.
            // The shared dialog only gets its text and button listeners here; this method does not
            // call show on it.
            showDialog(subj, cont, "noti", nextDate);
            positiveButton.setOnClickListener(new NotiReadClickListener(this, nextDate, 2));
            negativeButton.setOnClickListener(new DismissDialogClickListener(1));
            cur.moveToNext();
        }
        cur.close();
        db.close();
    }
}
