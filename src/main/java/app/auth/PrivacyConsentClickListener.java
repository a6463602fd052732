/*
 * Handles the two buttons of the privacy consent dialog on loginWebView. Mode 0 closes the screen,
 * and any other mode records consent in the xid_menu database and re-runs the activity's resume
 * logic.
 */
package app.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.vallavo.vallavo_idcard.loginWebView;

public final class PrivacyConsentClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final loginWebView view;

    public PrivacyConsentClickListener(loginWebView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        switch (this.mode) {
            case 0: {
                this.view.finish();
                return;
            }
            default: {
                SQLiteDatabase localSQLiteDatabase = this.view.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                // The table is created on the first consent. Each later agreement inserts another
                // row, since nothing here checks for an existing one.
                localSQLiteDatabase.execSQL("CREATE TABLE if not exists privacy(privacy TEXT,gita TEXT)");
                localSQLiteDatabase.execSQL("insert into privacy(privacy) values(\"ok\")");
                localSQLiteDatabase.close();
                // privacyAgreedState is reset to 0 before onResume is called directly, so the
                // resume code runs again with the reset state.
                this.view.privacyAgreedState = 0;
                this.view.onResume();
            }
        }
    }
}
