/*
 * Static helpers for the protocol cipher and session storage. encrypt and decrypt each build a
 * fresh AES/CBC cipher through cipher, with the same fixed key and IV, so text from encrypt
 * decrypts back with decrypt. saveCookie and saveUserInfo write to the xid_session preferences
 * through the Context that the one-argument constructor stores statically, so that constructor
 * must run before either save.
 */
package crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The text cipher of the server protocol: every request key and every response body is
 * AES/CBC/PKCS5Padding with the shared key and IV, carried as Base64 text. It also keeps the
 * signed-in session cookies and holder in the app's preferences.
 */
public class CryptoHelper {
    private static final byte[] KEY = "vallavo-idcard-k".getBytes();
    private static final byte[] IV = "vallavo-idcard-v".getBytes();
    private static Context context;

    public CryptoHelper() {
    }

    public CryptoHelper(Context context) {
        CryptoHelper.context = context;
    }

    public static String encrypt(String text) throws UnsupportedEncodingException {
        try {
            // A new Cipher per call keeps concurrent callers apart, because a Cipher instance
            // holds state between init and doFinal.
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line so it travels as a single form value; decrypt
            // accepts it with DEFAULT.
            return Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Cipher failures return "" instead of throwing; only the UTF-8 lookup can throw to
            // the caller.
            return "";
        }
    }

    /** Returns "" for text that is not such ciphertext. */
    public static String decrypt(String text) throws UnsupportedEncodingException {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public static void saveCookie(String name, String value, String domain, String path) {
        // Each cookie becomes three keys: name "sid" gives cookie_sid, cookie_sid_domain and
        // cookie_sid_path. apply writes them asynchronously.
        preferences().edit()
                .putString("cookie_" + name, value)
                .putString("cookie_" + name + "_domain", domain)
                .putString("cookie_" + name + "_path", path)
                .apply();
    }

    public static void saveUserInfo(String id, String password, String name, String type, String department) {
        preferences().edit()
                .putString("user_id", id)
                .putString("user_password", password)
                .putString("user_name", name)
                .putString("user_type", type)
                .putString("user_department", department)
                .apply();
    }

    private static SharedPreferences preferences() {
        // Throws NullPointerException if no Context has been given yet.
        return context.getSharedPreferences("xid_session", Context.MODE_PRIVATE);
    }
}
