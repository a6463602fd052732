/*
 * Dialog button listener that ends the owner's webView activity on any button press; the stored
 * mode is kept but never read.
 */
package app.auth;

import android.content.DialogInterface;

public final class FinishActivityOkListener implements DialogInterface.OnClickListener {
    public final LoginWebViewResponseHandler owner;
    public final int mode;

    public FinishActivityOkListener(LoginWebViewResponseHandler owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.webView.finish();
    }
}
