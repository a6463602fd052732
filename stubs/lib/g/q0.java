package g;

import android.view.View;

/** Stand-in for a minified toolbar library: a toolbar wrapper around its view. */
public class q0 {
    public View a;
    public Object k;
}
