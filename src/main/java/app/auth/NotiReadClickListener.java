/*
 * Click listener for notice dialogs that records a notice as read in the local xid_menu database
 * and then closes the dialog. Mode 0 works on a loginWebView and its static noticeDialog, and mode
 * 1 only dismisses a Dialog passed as the target. Other modes work on a studentcard and its static
 * dialog. The mode must match the target's type or the cast fails.
 */
package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.vallavo.vallavo_idcard.loginWebView;
import com.vallavo.vallavo_idcard.studentcard;

public final class NotiReadClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final String updateDate;

    public NotiReadClickListener(Object target, String updateDate, int mode) {
        this.mode = mode;
        this.target = target;
        this.updateDate = updateDate;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0: {
                SQLiteDatabase db = ((loginWebView) this.target).openOrCreateDatabase("xid_menu",
                        Context.MODE_PRIVATE, null);
                // updateDate is bound as a parameter and picks the noti_config rows to mark; if
                // none match, nothing changes. The noti_config table must already exist, or
                // execSQL throws.
                db.execSQL("update noti_config set is_read='1' where update_date=?;", new Object[]{this.updateDate});
                db.close();
                loginWebView.noticeDialog.dismiss();
                return;
            }
            case 1: {
                // In this mode the target must be the Dialog itself, and no database work is done.
                Dialog dialog = (Dialog) this.target;
                dialog.dismiss();
                if (this.updateDate.equals("noti")) {
                }
                return;
            }
            default: {
                SQLiteDatabase db = ((studentcard) this.target).openOrCreateDatabase("xid_menu",
                        Context.MODE_PRIVATE, null);
                db.execSQL("update noti_config set is_read='1' where update_date=?;", new Object[]{this.updateDate});
                db.close();
                studentcard.dialog.dismiss();
            }
        }
    }
}
