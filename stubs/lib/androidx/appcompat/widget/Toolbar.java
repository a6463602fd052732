package androidx.appcompat.widget;

import android.content.Context;
import android.widget.FrameLayout;

import g.m0;

/** Stand-in for the support toolbar: only its expanded-menu holder. */
public class Toolbar extends FrameLayout {
    public m0 J;

    public Toolbar(Context context) {
        super(context);
    }
}
