package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Stand-in for the support search view: its query field, buttons and state flags. */
public class SearchView extends LinearLayout {
    public CharSequence W;
    public EditText q;
    public View v;
    public View x;
    public boolean V;
    public boolean O;

    public SearchView(Context context) {
        super(context);
    }

    /** Enables the search button while there is a query. */
    public void t(boolean hasQuery) {
        v.setEnabled(hasQuery);
    }

    public void p() {
        requestLayout();
    }

    public void s() {
        invalidate();
    }
}
