/*
 * Handles a button click in a custom dialog by dismissing the dialog and then acting on the host
 * activity according to the action string. The mode chosen at construction fixes which type the
 * stored Activity is cast to: modes 0 and 1 expect loginWebView, and any other mode expects
 * studentcard. A mismatch throws ClassCastException at click time. Actions that no branch matches
 * only dismiss the dialog.
 */
package app.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.vallavo.vallavo_idcard.loginWebView;
import com.vallavo.vallavo_idcard.studentcard;

public final class DialogActionListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;
    public final Dialog dialog;
    public final String action;

    public DialogActionListener(Activity activity, Dialog dialog, String action, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Every branch dismisses first, so the dialog is gone before the activity is finished or
        // replaced.
        switch (this.mode) {
            case 0: {
                this.dialog.dismiss();
                String action = this.action;
                boolean expired = action.equals("expire");
                loginWebView activity = (loginWebView) this.activity;
                // "expire" reopens the privacy screen in place, "invalid" closes the login screen,
                // and any other action leaves the screen open.
                if (expired) {
                    activity.showPrivacyScreen();
                } else {
                    if (action.equals("invalid")) {
                        activity.finish();
                    }
                }
                return;
            }
            case 1: {
                this.dialog.dismiss();
                String action = this.action;
                if (action.equals("newversion")) {
                    loginWebView activity = (loginWebView) this.activity;
                    // Sending the task back, finishing, then killing this process makes the app
                    // exit fully after a "newversion" prompt instead of returning to an earlier
                    // activity.
                    activity.moveTaskToBack(true);
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else if (action.equals("noti")) {
                }
                return;
            }
            default: {
                this.dialog.dismiss();
                // From the student card screen, an expired session starts loginWebView with extra
                // mode="pri"; the card activity itself is not finished.
                if (this.action.equals("expire")) {
                    studentcard card = (studentcard) this.activity;
                    Intent intent = new Intent(card.getApplicationContext(), loginWebView.class);
                    intent.putExtra("mode", "pri");
                    card.startActivity(intent);
                }
            }
        }
    }
}
