/*
 * Handles the HTTP responses for the studentcard activity, and the mode chosen at construction
 * decides which of three replies is expected. In each mode the body is decrypted with
 * CryptoHelper.decrypt, parsed as JSON, and checked for xidedu.xmsg equal to "Ok". Mode 0 stores a
 * notice entry in the local SQLite table noti_config and then calls showNotice. Mode 1 stores the
 * access and refresh tokens in jwt_token and then calls requestPhoto with the access token. Any
 * other mode decodes a Base64 photo into photoView. On failure every mode except 1 shows the
 * no-server-data toast.
 */
package app.auth;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.vallavo.vallavo_idcard.R;
import com.vallavo.vallavo_idcard.studentcard;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crypto.CryptoHelper;

public final class StudentCardResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Selects the branch that runs in both onSuccess and onFailure: 0 for notices, 1 for tokens,
     * and any other value for the photo.
     */
    public final int mode;

    /**
     * Supplies the encoder, the database, the toast and dialog methods and photoView, and the
     * handler writes every result back into it.
     */
    public final studentcard activity;

    private final void ignoreFailure(int statusCode, Header[] headerList, byte[] bodyBytes, Throwable error) {
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headerList, byte[] bodyBytes) {
        String body;
        Bitmap image;
        JSONObject responseObject;
        switch (mode) {
            case 0:
                studentcard activity = this.activity;
                // A null body, or a decrypt that throws UnsupportedEncodingException, leaves body
                // as "". new String(bytes) decodes with the platform default charset.
                if (bodyBytes != null) {
                    try {
                        CryptoHelper helper = activity.encoder;
                        String rawBody = new String(bodyBytes);
                        helper.getClass();
                        body = CryptoHelper.decrypt(rawBody);
                    } catch (UnsupportedEncodingException e) {
                        e.getMessage();
                        body = "";
                    }
                } else {
                    body = "";
                }

                // The toast is the only reaction here, and parsing still goes on. new
                // JSONObject("") throws JSONException, which the catch below absorbs, so nothing
                // is stored.
                if (body.equals("")) {
                    activity.showToast(activity.getText(R.string.noServerData).toString());
                }

                // These are declared outside the try so that the catch can close whichever of them
                // was opened.
                SQLiteDatabase db = null;
                Cursor c = null;
                try {
                    responseObject = new JSONObject(body);
                    // A missing xidedu or xmsg throws JSONException, which jumps to the catch with
                    // nothing opened.
                    String result = responseObject.getJSONObject("xidedu").getString("xmsg").toString();
                    if (result.equals("Ok")) {

                        db = activity.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

                        // The table is created before it is queried, so the select below also
                        // works on first run.
                        String sql = "create table if not exists noti_config(sun INTEGER PRIMARY KEY AUTOINCREMENT,config_type TEXT,is_use TEXT,subject TEXT,content TEXT,start_date TEXT,end_date TEXT,update_date TEXT,is_read TEXT);";
                        db.execSQL(sql);

                        c = db.rawQuery("select config_type,is_use,subject,content,start_date,end_date,update_date,is_read from noti_config", null);
                        // Only the first row is compared. Column 6 in this select order is
                        // update_date.
                        c.moveToFirst();

                        JSONObject resultObject = responseObject.getJSONObject("result");
                        JSONArray configList = resultObject.getJSONArray("vallavo_configList");

                        for (int i = 0; i < configList.length(); i++) {
                            // Only entries of type vallavo_notice_content are stored; other entries
                            // are skipped.
                            if (configList.getJSONObject(i).getString("CONFIG_TYPE").equals("vallavo_notice_content")) {
                                // ALPHA holds a JSON document as a string and is parsed a second
                                // time. BRAVO is the update date that is compared with the stored
                                // row.
                                JSONObject configObject = new JSONObject(configList.getJSONObject(i).getString("ALPHA"));
                                String update_date = configList.getJSONObject(i).getString("BRAVO");

                                // the stored notice is replaced only when its update date changed
                                if ((c.getCount() == 0) || !c.getString(6).equals(update_date)) {
                                    String config_type = "vallavo_notice_content";
                                    String is_use = configObject.getString("is_use");
                                    String subject = null;
                                    String content;
                                    try {
                                        // Subject and content are stored URL-encoded, so "a b"
                                        // becomes "a+b". If encoding throws, content is null and
                                        // String.valueOf stores the text "null".
                                        subject = URLEncoder.encode(configObject.getString("SUBJECT"), "UTF-8");
                                        content = URLEncoder.encode(configObject.getString("CONTENTS"), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        content = null;
                                    }

                                    String start_date = configObject.getString("START_DATE");
                                    String end_date = configObject.getString("END_DATE");
                                    String is_read = "0";

                                    String insertSql = "insert into noti_config(config_type,is_use,subject,content,start_date,end_date,update_date,is_read) values(?,?,?,?,?,?,?,?);";
                                    // The table is dropped and recreated before each insert, so it
                                    // holds at most one row, the last matching entry. is_read is
                                    // reset to "0" on every write.
                                    sql = "drop table if exists " + "noti_config" + ";";
                                    db.execSQL(sql);
                                    String createSql = "create table if not exists " + "noti_config" + "(sun INTEGER PRIMARY KEY AUTOINCREMENT,config_type TEXT,is_use TEXT,subject TEXT,content TEXT,start_date TEXT,end_date TEXT,update_date TEXT,is_read TEXT);";
                                    db.execSQL(createSql);
                                    db.execSQL(insertSql, new Object[]{config_type, is_use, String.valueOf(subject), String.valueOf(content), start_date, end_date, update_date, is_read});
                                }
                            }
                        }
                        // This runs only after an "Ok" status with no JSON error. Any other status
                        // opens nothing and shows nothing.
                        c.close();
                        db.close();
                        activity.showNotice();
                    }
                } catch (JSONException e) {
                    e.getMessage();
                    // On a parse error the cursor and database are closed and showNotice is not
                    // called.
                    if (c != null) c.close();
                    if (db != null) db.close();
                }
                break;
            case 1:
                // Unlike modes 0 and 2, an empty body gives no toast here. The parse fails and the
                // JSONException is ignored.
                activity = this.activity;
                if (bodyBytes != null) {
                    try {
                        CryptoHelper helper = activity.encoder;
                        String rawBody = new String(bodyBytes);
                        helper.getClass();
                        body = CryptoHelper.decrypt(rawBody);
                    } catch (UnsupportedEncodingException e) {
                        e.getMessage();
                        body = "";
                    }
                } else {
                    body = "";
                }

                try {
                    responseObject = new JSONObject(body);
                    String xmsg = responseObject.getJSONObject("xidedu").getString("xmsg");
                    if (xmsg.toString().equals("Ok")) {
                        JSONObject resultObject = responseObject.getJSONObject("result");
                        db = activity.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                        // Dropping and recreating the table keeps exactly one token pair. If
                        // access is missing below, the table is already recreated empty and no row
                        // is inserted.
                        db.execSQL("drop table if exists jwt_token");
                        db.execSQL("create table if not exists jwt_token(access TEXT,refresh TEXT)");
                        String access = resultObject.getString("access");

                        //헤더에서 refresh 토큰 받아옴
                        for (int i = 0; i < headerList.length; ++i) {
                            // Header names are compared case-sensitively. With several X-REFRESH
                            // headers the last one wins, and the value lands in the static
                            // studentcard.refreshToken.
                            if (headerList[i].getName().equals("X-REFRESH")) {
                                studentcard.refreshToken = headerList[i].getValue();
                            }
                        }

                        // With no X-REFRESH header, whatever studentcard.refreshToken held before
                        // is stored. If that was null, the text "null" is stored.
                        db.execSQL("insert into jwt_token(access,refresh) values(?,?);", new Object[]{access, String.valueOf(studentcard.refreshToken)});
                        db.close();
                        // The access token just stored is passed directly to the photo request.
                        activity.requestPhoto(access);
                    } else {
                        // Any status other than "Ok" is treated as an expired login, and the
                        // dialog asks the user to sign in again.
                        activity.showDialog("알림", "인증이 만료되었습니다. 다시 로그인해 주십시오.", "expire", "");
                    }
                } catch (JSONException e) {
                    e.getMessage();
                }
                break;
            default:
                activity = this.activity;
                if (bodyBytes != null) {
                    try {
                        CryptoHelper helper = activity.encoder;
                        String rawBody = new String(bodyBytes);
                        helper.getClass();
                        body = CryptoHelper.decrypt(rawBody);
                    } catch (UnsupportedEncodingException e) {
                        e.getMessage();
                        body = "";
                    }
                } else {
                    body = "";
                }

                if (body.equals("")) {
                    activity.showToast(activity.getText(R.string.noServerData).toString());
                }

                try {
                    responseObject = new JSONObject(body);
                    String xmsg = responseObject.getJSONObject("xidedu").getString("xmsg");
                    if (xmsg.equals("Ok")) {
                        JSONObject resultObject = responseObject.getJSONObject("result");
                        String photoString = resultObject.getString("PHOTO");
                        photoString = photoString.replace("\\r\\n", "");
                        photoString = photoString.replace("\\u003d", "");
                        // Flag 0 is Base64.DEFAULT. Malformed Base64 throws
                        // IllegalArgumentException, and the catch below shows the placeholder for
                        // it. decodeByteArray returns null for data it cannot decode.
                        byte[] decodedString = Base64.decode(photoString, 0);
                        image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        activity.photoView.setImageBitmap(image);
                    } else {
                        activity.photoView.setImageResource(R.drawable.nophoto);
                    }
                } catch (Exception e) {
                    e.getMessage();
                    activity.photoView.setImageResource(R.drawable.nophoto);
                }
        }

    }

    @Override
    public final void onFailure(int statusCode, Header[] headerList, byte[] bodyBytes, Throwable error) {
        // A failed token request (mode 1) shows nothing. Notice and photo failures show the toast.
        switch (mode) {
            case 0:
                studentcard activity = this.activity;
                activity.showToast(activity.getText(R.string.noServerData).toString());
                break;
            case 1:
                break;
            default:
                activity = this.activity;
                activity.showToast(activity.getText(R.string.noServerData).toString());
        }

    }

    public StudentCardResponseHandler(studentcard activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
