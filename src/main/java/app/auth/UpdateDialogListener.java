/*
 * Handles the confirm button of update and notice dialogs: it dismisses the dialog, then either
 * opens the app's store page or marks a notice as read. Mode 0 expects a loginWebView and handles
 * both "newversion" and "noti". Any other mode expects a studentcard and handles only "noti".
 * Other action strings just dismiss the dialog.
 */
package app.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;

import com.vallavo.vallavo_idcard.loginWebView;
import com.vallavo.vallavo_idcard.studentcard;

public final class UpdateDialogListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;
    public final Dialog dialog;
    public final String action;
    public final String updateDate;

    public UpdateDialogListener(Activity activity, Dialog dialog, String action, String updateDate, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.action = action;
        this.updateDate = updateDate;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0: {
                // The dialog is dismissed before the action runs, so it closes even when the
                // action opens another app.
                this.dialog.dismiss();
                String action = this.action;
                boolean newVersion = action.equals("newversion");
                loginWebView activity = (loginWebView) this.activity;
                if (newVersion) {
                    // The market-scheme VIEW intent targets loginWebView.appPackageName;
                    // startActivity throws ActivityNotFoundException if no installed app can
                    // handle it.
                    String url = "market://details?id=" + loginWebView.appPackageName;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else if (action.equals("noti")) {
                    SQLiteDatabase db = activity.openOrCreateDatabase("xid_menu",
                            Context.MODE_PRIVATE, null);
                    // Rows whose update_date equals the stored updateDate get is_read='1', and the
                    // database is closed straight after.
                    db.execSQL("update noti_config set is_read='1' where update_date=?;", new Object[]{this.updateDate});
                    db.close();
                }
                return;
            }
            default: {
                this.dialog.dismiss();
                // The studentcard branch ignores "newversion", so that action only closes the
                // dialog here.
                if (this.action.equals("noti")) {
                    SQLiteDatabase db = ((studentcard) this.activity).openOrCreateDatabase("xid_menu",
                            Context.MODE_PRIVATE, null);
                    db.execSQL("update noti_config set is_read='1' where update_date=?;", new Object[]{this.updateDate});
                    db.close();
                }
            }
        }
    }
}
