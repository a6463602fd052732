/*
 * Click listener whose behaviour depends on the mode. Mode 0 asks the student card screen to load
 * the photo, and mode 1 calls collapseActionView on an object nested in a Toolbar. The q0
 * constructor fixes mode 2. The target is stored as Object and cast according to the mode at click
 * time.
 */
package app.auth;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.vallavo.vallavo_idcard.studentcard;

import f.k_2;
import g.m0;
import g.q0;

public final class ToolbarActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ToolbarActionClickListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public ToolbarActionClickListener(q0 target) {
        this.mode = 2;
        this.target = target;
    }

    @Override
    public void onClick(View v){
        switch (this.mode) {
            case 0: {
                // The photo loads only when studentcard.userId is non-empty and
                // studentcard.userType is 9; otherwise the click does nothing.
                if (!studentcard.userId.equals("") && studentcard.userType== 9) {
                    ((studentcard) this.target).loadPhoto();
                }
                return;
            }
            case 1: {
                // J and then its c may each be null, and in either case the click is ignored.
                m0 menu = ((Toolbar) this.target).J;
                k_2 action = menu == null ? null : menu.c;
                if (action != null) {
                    action.collapseActionView();
                }
                return;
            }
            default: {
                q0 toolbar = (q0) this.target;
                if (toolbar.k != null) {
                    toolbar.getClass();
                }
            }
        }
    }
}
