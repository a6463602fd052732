/*
 * Serves as the WebView client and as a JavaScript bridge for the login screen. Page scripts call
 * setMessage or postMessage. Each wraps its data in a JSON object, encrypts the JSON text with
 * CryptoHelper and posts the result as form field "key" to a path under the prefUrl string
 * resource. The reply goes to a LoginWebViewResponseHandler built with mode 4 or 5. D-pad arrow
 * keys are turned into WebView history navigation.
 */
package app.auth;

import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import crypto.CryptoHelper;

import com.vallavo.vallavo_idcard.R;
import com.vallavo.vallavo_idcard.loginWebView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridgeWebViewClient extends WebViewClient {
    public final loginWebView activity;
    public final WebView webView;

    public JsBridgeWebViewClient(loginWebView activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void setMessage(String msg) {
        loginWebView.portalUserId = msg;
        if (!msg.equals("")) {
            loginWebView activity = this.activity;
            String url = activity.getResources().getString(R.string.prefUrl) + "person.jwt";
            // Before encryption the body is {"duser_id": id, "receive": "DEV"}.
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("duser_id", loginWebView.portalUserId);
                jObj.put("receive", "DEV");
            } catch (JSONException e) {
                e.getMessage();
            }
            String encodedJson = "";
            try {
                encodedJson = CryptoHelper.encrypt(jObj.toString());
            } catch (UnsupportedEncodingException e1) {
                e1.getMessage();
            }

            // Each call builds a new AsyncHttpClient with a 25 000 ms timeout; the reply arrives
            // asynchronously in the handler, which gets mode 4 here.
            RequestParams params = new RequestParams();
            params.put("key", encodedJson);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(25 * 1000);
            client.setUserAgent("androidv2.65");
            client.post(url, params, new LoginWebViewResponseHandler(activity, 4));
        }
    }

    @JavascriptInterface
    public void postMessage(String json) {
        if (!json.equals("")) {
            loginWebView activity = this.activity;
            // Input that is not valid JSON leaves jObj as this empty object, so "{}" is encrypted
            // and posted to person2.jwt.
            JSONObject jObj = new JSONObject();
            try {
                jObj = new JSONObject(json);
            } catch (JSONException e) {
                e.getMessage();
            }
            String encodedJson = "";
            try {
                encodedJson = CryptoHelper.encrypt(jObj.toString());
            } catch (UnsupportedEncodingException e1) {
                e1.getMessage();
            }
            RequestParams params = new RequestParams();
            params.put("key", encodedJson);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(25 * 1000);
            client.setUserAgent("androidv2.65");
            // Replies go to the same handler class with mode 5, which keeps them apart from
            // setMessage replies.
            client.post(activity.getResources().getString(R.string.prefUrl) + "person2.jwt", params, new LoginWebViewResponseHandler(activity, 5));
        }
    }

    @Override
    @JavascriptInterface
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Left on the D-pad steps back and right steps forward when history allows, and returning
        // true consumes the key. Every other key, or an arrow with no history in that direction,
        // returns false so the WebView handles it.
        int no = event.getKeyCode();
        if (no == KeyEvent.KEYCODE_DPAD_LEFT && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (no == KeyEvent.KEYCODE_DPAD_RIGHT && webView.canGoForward()) {
            webView.goForward();
            return true;
        } else {
            return false;
        }
    }
}
