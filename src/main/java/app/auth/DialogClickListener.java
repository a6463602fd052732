/*
 * Handles a dialog button for the loginOuter screen, with the action picked by mode. Mode 0 closes
 * the activity. Any other mode shows the ID, password and login controls, records acceptance by
 * inserting "ok" into the privacy table of the local xid_menu database, then sets privacyState to
 * 0.
 */
package app.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.vallavo.vallavo_idcard.loginOuter;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final loginOuter activity;
   public final int mode;

   public DialogClickListener(loginOuter activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int i) {
      switch(mode) {
   	   case 0:
            this.activity.finish();
   	   break;
   	   default:
           loginOuter loginouter = this.activity;
           loginouter.idEditText.setVisibility(View.VISIBLE);
           loginouter.passwordEditText.setVisibility(View.VISIBLE);
           loginouter.loginButton.setVisibility(View.VISIBLE);
           SQLiteDatabase databaseHelper = loginouter.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
           // The table is created if it is absent, so the insert below also works on a first run.
           databaseHelper.execSQL("CREATE TABLE if not exists privacy(privacy TEXT,gita TEXT)");
           // Only the privacy column is filled, so gita stays null. Each click adds one more row.
           databaseHelper.execSQL("insert into privacy(privacy) values(\"ok\")");
           databaseHelper.close();
           loginouter.privacyState = 0;

      }
   }
}
