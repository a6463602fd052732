/*
 * Supplies a WebChromeClient whose console-message hook returns false, so each page console
 * message gets the WebView's default handling.
 */
package app.auth;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class ConsoleLogChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage cm){
        return false;
    }
}
