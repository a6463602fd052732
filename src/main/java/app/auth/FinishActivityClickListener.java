/*
 * Dialog button listener that finishes the activity stored in the owner's webView field whichever
 * button is pressed; neither the mode nor the button id changes the outcome.
 */
package app.auth;

import android.content.DialogInterface;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    public final LoginWebViewResponseHandler owner;
    public final int mode;

    public FinishActivityClickListener(LoginWebViewResponseHandler owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        owner.webView.finish();
    }
}
