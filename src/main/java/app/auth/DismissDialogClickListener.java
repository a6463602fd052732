/*
 * Dismisses one of two dialogs held in static fields: mode 0 closes loginWebView.noticeDialog, and
 * every other mode closes studentcard.dialog. The chosen field must hold a dialog when the click
 * arrives.
 */
package app.auth;

import android.view.View;

import com.vallavo.vallavo_idcard.loginWebView;
import com.vallavo.vallavo_idcard.studentcard;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final int mode;

    public DismissDialogClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0: {
                loginWebView.noticeDialog.dismiss();
                return;
            }
            default: {
                studentcard.dialog.dismiss();
            }
        }
    }
}
