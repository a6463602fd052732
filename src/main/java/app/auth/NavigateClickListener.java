/*
 * Click listener that moves the user off the current loginWebView screen. Mode 0 opens a fresh
 * loginWebView with extra mode="webview", and any other mode opens loginOuter with extra
 * mode="first".
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import com.vallavo.vallavo_idcard.loginOuter;
import com.vallavo.vallavo_idcard.loginWebView;

public final class NavigateClickListener implements View.OnClickListener {
    public final int mode;
    public final loginWebView activity;

    public NavigateClickListener(loginWebView activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v){
        switch (this.mode) {
            case 0: {
                loginWebView activity = this.activity;
                Intent intent = new Intent(activity.getApplicationContext(), loginWebView.class);
                intent.putExtra("mode", "webview");
                activity.startActivity(intent);
                // The new activity is started before this one finishes, so the current screen
                // leaves the back stack and Back does not return to it.
                activity.finish();
                return;
            }
            default: {
                loginWebView activity = this.activity;
                Intent intent = new Intent(activity.getApplicationContext(), loginOuter.class);
                intent.putExtra("mode", "first");
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
