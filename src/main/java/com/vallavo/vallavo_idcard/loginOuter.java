/*
 * Visitor sign-in screen. onCreate wires the fields and buttons to app.auth listeners and checks
 * the privacy table of the xid_menu database; when nothing is stored, it hides the form behind a
 * consent prompt. In "auto" mode it then reads the stored id and password from xid_log4 and signs
 * in at once. login encrypts the credentials into one form parameter and posts it with the shared
 * cookie store while progress dialog 1 shows. VisitorLoginResponseHandler receives this activity,
 * the id and the password to handle the answer.
 */
package com.vallavo.vallavo_idcard;

import crypto.CryptoHelper;

import app.auth.DialogClickListener;
import app.auth.InsetsPaddingListener;
import app.auth.LoginClickListener;
import app.auth.VisitorLoginResponseHandler;
import app.auth.TextLengthWatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;

/**
 * Visitor sign-in with id and password. A visitor whose password is still the id is asked to
 * change it.
 */
public class loginOuter extends Activity {
    /**
     * Static, so one toast is shared by all instances: showMessage replaces its text instead of
     * stacking new toasts.
     */
    public static Toast toast;
    public CryptoHelper cryptoHelper;
    public EditText idEditText;
    public EditText passwordEditText;
    public Button loginButton;
    public Dialog changePasswordDialog;
    public EditText newPasswordEditText;
    public EditText confirmPasswordEditText;
    public ProgressDialog progressDialog;
    /**
     * 1 while no privacy consent is stored and the consent prompt is up.
     */
    public int privacyState = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cryptoHelper = new CryptoHelper();
        setContentView(R.layout.activity_login_outer);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.loginOuterLayout), new InsetsPaddingListener(0));
        }

        try {
            // The store lives in studentcard's static field, so login below and the other screens
            // send the same session cookies; if creation fails, the earlier store stays in place.
            studentcard.cookieStore = new PersistentCookieStore(getApplicationContext());
        } catch (Exception e) {
            e.getMessage();
        }

        idEditText = findViewById(R.id.idEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        loginButton = findViewById(R.id.loginButton);
        // The number passed with this activity picks the listener's case, so one listener class
        // serves several views.
        idEditText.addTextChangedListener(new TextLengthWatcher(this, 0));
        passwordEditText.addTextChangedListener(new TextLengthWatcher(this, 1));
        loginButton.setOnClickListener(new LoginClickListener(this, 2));
        findViewById(R.id.backButton).setOnClickListener(new LoginClickListener(this, 0));
        // A tap on the screen outside the fields hides the keyboard.
        findViewById(R.id.loginOuterLayout).setOnClickListener(new LoginClickListener(this, 1));

        // The privacy table is created here when absent, so the query below does not fail on a
        // first launch.
        SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE if not exists privacy(privacy TEXT,gita TEXT)");
        Cursor cursor = db.rawQuery("select * from privacy", null);
        // Any stored row, whatever its value, counts as consent; only an empty table sets
        // privacyState to 1.
        privacyState = cursor.getCount() == 0 ? 1 : 0;
        cursor.close();

        // While consent is missing, the prompt cannot be cancelled and must be answered.
        // DialogClickListener cases 1 and 0 back its positive and negative buttons.
        if (privacyState == 1) {
            idEditText.setVisibility(View.GONE);
            passwordEditText.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            new AlertDialog.Builder(this).setTitle(getText(R.string.notice_title).toString())
                    .setMessage(getText(R.string.text_new_noti).toString())
                    .setIcon(R.drawable.alert)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.notice_ok).toString(), new DialogClickListener(this, 1))
                    .setNegativeButton(getText(R.string.notice_nope).toString(), new DialogClickListener(this, 0))
                    .show();
        }

        // "auto" signs the stored visitor in again without typing.
        if ("auto".equals(getIntent().getStringExtra("mode"))) {
            // Only the first stored row is used.
            Cursor c = db.rawQuery("select xid_id,xid_pass from xid_log4", null);
            if (c.moveToFirst()) {
                String id = "";
                String password = "";
                try {
                    id = CryptoHelper.decrypt(c.getString(0));
                    password = CryptoHelper.decrypt(c.getString(1));
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                }
                // An empty decrypt result means the stored value was not ciphertext, so the raw
                // column is used as stored; a plain "guest" stays "guest".
                if (id.equals("")) id = c.getString(0);
                if (password.equals("")) password = c.getString(1);
                idEditText.setText(id);
                passwordEditText.setText(password);
                // The fields are filled even without a network, so the visitor can retry by hand.
                // isLoginBlocked shows the no-network toast itself.
                if (!isLoginBlocked()) login(id, password);
            }
            c.close();
        }
        // The database stays open until here because the auto branch queries it as well.
        db.close();
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        // Only dialog id 1, which login requests, is built here; other ids go to the default.
        if (id != 1) return super.onCreateDialog(id);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getText(R.string.loading_prompt));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable, so back dismisses the spinner even while the request may still be running.
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    /**
     * Builds {"ou_id": id, "ou_pw": password}, encrypts its text with CryptoHelper.encrypt, and
     * posts it as the single "key" field to campus_outer_login under the xidurl resource.
     */
    public final void login(String id, String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("ou_id", id);
            json.put("ou_pw", password);
        } catch (JSONException e) {
            e.getMessage();
        }
        String key = "";
        // If encryption fails, key stays "" and the post still goes out with that value.
        try {
            key = CryptoHelper.encrypt(json.toString());
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
        RequestParams params = new RequestParams();
        params.put("key", key);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(studentcard.cookieStore);
        // setTimeout takes milliseconds, so each request waits up to 25 seconds.
        client.setTimeout(25000);
        client.setUserAgent("androidv2.65");
        // The first showDialog(1) goes through onCreateDialog above; later calls reuse that
        // dialog.
        showDialog(1);
        client.post(getResources().getString(R.string.xidurl) + "campus_outer_login", params, new VisitorLoginResponseHandler(this, id, password));
    }

    /**
     * True when sign-in must not be sent: neither mobile nor Wi-Fi is connected. A failing check
     * counts as connected, as in loginWebView.
     */
    public final boolean isLoginBlocked() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Mobile counts only when present and CONNECTED. Wi-Fi is checked only when mobile is
            // not connected; if its info is null, the getState call throws and the catch returns
            // false.
            boolean connected = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                    || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
            if (!connected) showMessage(getText(R.string.no_network_message).toString());
            return !connected;
        } catch (Exception e) {
            return false;
        }
    }

    /** The back control: back to the privacy choice screen. */
    public final void performPrimaryAction() {
        // The choice screen opens in mode "pri", and finish removes this screen from the back
        // stack.
        Intent intent = new Intent(getApplicationContext(), loginWebView.class);
        intent.putExtra("mode", "pri");
        startActivity(intent);
        finish();
    }

    /** Opens the change-password dialog for a visitor still on the default password. */
    public final void onDefaultPasswordLogin() {
        // A new dialog is built on each call. The public fields point at its views for code that
        // holds this activity, such as the change button's listener (case 3).
        changePasswordDialog = new Dialog(this);
        changePasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changePasswordDialog.setContentView(R.layout.dialog_change_password);
        newPasswordEditText = changePasswordDialog.findViewById(R.id.newPasswordEditText);
        confirmPasswordEditText = changePasswordDialog.findViewById(R.id.confirmPasswordEditText);
        changePasswordDialog.findViewById(R.id.changePasswordButton).setOnClickListener(new LoginClickListener(this, 3));
        // Skipped while finishing, because showing a dialog from a finishing activity can fail
        // with a bad window token.
        if (!isFinishing()) changePasswordDialog.show();
    }

    /** Back to the card screen; a visitor has no card number, marked "0". */
    public final void onLoginSuccess() {
        // cardNumber is static, so BaseApduService passes "0" to its helper from then on.
        studentcard.cardNumber = "0";
        finish();
    }

    public final void showMessage(String message) {
        if (toast == null) toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        else toast.setText(message);
        toast.show();
    }
}
