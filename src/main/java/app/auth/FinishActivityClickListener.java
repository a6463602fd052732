package app.auth;

import android.content.DialogInterface;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    public final LoginResponseHandler3 owner;
    public final int mode;

    public FinishActivityClickListener(LoginResponseHandler3 owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        owner.webView.finish();
    }
}
