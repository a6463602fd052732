/*
 * Supplies a WebViewClient whose page-error and HTTP-error callbacks pass straight to the
 * WebViewClient defaults, so load failures get the standard handling with nothing added.
 */
package app.auth;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LoggingWebViewClient extends WebViewClient {
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error){
        super.onReceivedHttpError(view, request, error);
    }
}
