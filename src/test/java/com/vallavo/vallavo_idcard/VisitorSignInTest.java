/*
 * Runs Robolectric tests of the loginOuter screen's visitor sign-in and of the visitor card that
 * studentcard then shows. The screen opens in mode first, in most tests after consent is stored.
 * signIn fills the fields and clicks, then waits until the screen finishes, a new toast appears or
 * the change-password dialog shows, and returns the latest toast. The checks read the server's
 * refusals as toasts, the xid_log4 and xid_log_t tables, where CryptoHelper keeps the password
 * encrypted, and the static studentcard.cardNumber.
 */
package com.vallavo.vallavo_idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import crypto.CryptoHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Visitor sign-in, default password and the visitor card. */
public class VisitorSignInTest extends AppTestBase {

    private loginOuter visitorScreen() {
        // Without stored consent the privacy prompt keeps the sign-in button hidden (see
        // consentPromptShowsFormOrCloses), so consent is stored first.
        storeConsent();
        return launch(loginOuter.class, "first").get();
    }

    /** Types the id and password and presses sign-in; returns the toast that answers. */
    private String signIn(loginOuter screen, String id, String password) {
        // The toast from before the click is kept so the wait can spot a new one. An answer that
        // equals the previous toast doesn't count as new, which is why tests clear the message
        // between identical answers.
        String before = lastToast();
        screen.idEditText.setText(id);
        screen.passwordEditText.setText(password);
        screen.loginButton.performClick();
        // One of three outcomes ends the wait: finishing means the sign-in succeeded, a changed
        // toast means a refusal, and a showing change-password dialog means the default password
        // was used.
        await(() -> screen.isFinishing() || (lastToast() != null && !lastToast().equals(before))
                || (screen.changePasswordDialog != null && screen.changePasswordDialog.isShowing()));
        return lastToast();
    }

    private String changePassword(loginOuter screen, String newPassword, String confirm) {
        screen.newPasswordEditText.setText(newPassword);
        screen.confirmPasswordEditText.setText(confirm);
        // No wait follows the click, because the rule checks answer at once; tests wait for the
        // request's own outcome themselves.
        screen.changePasswordDialog.findViewById(R.id.changePasswordButton).performClick();
        return lastToast();
    }

    @Test
    public void consentPromptShowsFormOrCloses() {
        loginOuter agreeing = launch(loginOuter.class, "first").get();
        // privacyState is 1 while the prompt is up and the sign-in button is GONE.
        assertEquals(1, agreeing.privacyState);
        assertEquals(View.GONE, agreeing.loginButton.getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, agreeing.loginButton.getVisibility());
        // Agreeing stores ok in the privacy table of xid_menu.
        assertEquals("ok", query("select privacy from privacy"));

        // Deleting xid_menu removes the stored consent, so the next screen asks again.
        app.deleteDatabase("xid_menu");
        loginOuter declining = launch(loginOuter.class, "first").get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(declining.isFinishing());
    }

    @Test
    public void fieldChecksRefuseBeforeAnyRequest() {
        loginOuter screen = visitorScreen();
        screen.loginButton.performClick();
        // An empty id is refused on the click, before any request is made.
        assertEquals(app.getString(R.string.enter_id), lastToast());

        screen.idEditText.setText("abcdefghijklmnopqrstuvwxyz");
        // The limit is enforced as the text changes: a 26-letter id is cut to 19 characters and
        // toasts without any click, and the password field works the same way.
        assertEquals(app.getString(R.string.id_too_long), lastToast());
        assertEquals(19, screen.idEditText.getText().length());
        screen.passwordEditText.setText("abcdefghijklmnopqrstuvwxyz");
        assertEquals(app.getString(R.string.password_too_long), lastToast());
        assertEquals(19, screen.passwordEditText.getText().length());

        // Without a cookie store the click is refused as not ready, again before any request.
        studentcard.cookieStore = null;
        screen.loginButton.performClick();
        assertEquals(app.getString(R.string.login_not_ready), lastToast());
    }

    @Test
    public void everyServerAnswerHasItsMessage() {
        loginOuter screen = visitorScreen();
        // Each of these accounts gives its own refusal: an unknown id, an empty password, a
        // stopped account and an ended one.
        assertEquals("사용자 정보를 확인할 수 없습니다", signIn(screen, "stranger", "x"));
        assertEquals(app.getString(R.string.wrong_id_pwd), signIn(screen, "visitor01", ""));
        assertEquals("유효하지 않은 사용자 정보입니다.\n관리자에게 문의하시기 바랍니다.", signIn(screen, "stopped01", "Stop!2026"));
        assertEquals("모바일 출입증 사용 기간이 만료되었습니다.\n관리자에게 문의하시기 바랍니다.", signIn(screen, "ended01", "Ended!2026"));
        for (int i = 0; i < 5; i++) {
            // All five wrong passwords get the same toast text, so the message is cleared before
            // each try; otherwise the wait in signIn would never see a new toast.
            screen.showMessage("");
            assertEquals(app.getString(R.string.wrong_id_pwd), signIn(screen, "visitor01", "wrong" + i));
        }
        // After five failures even the right password is refused with the lockout message, and the
        // screen stays open.
        assertEquals("비밀번호가 5회 이상 틀렸습니다. 잠시 후 다시 시도해 주세요.", signIn(screen, "visitor01", "Visit!2026"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void accountNotYetValidOrPastExpiryIsRefusedByTheApp() {
        loginOuter screen = visitorScreen();
        // Neither refusal writes a row, so the xid_log4 query below gives null.
        assertEquals("아직 사용할 수 없는 계정입니다.", signIn(screen, "future01", "Future!2026"));
        assertEquals("모바일 출입증 사용 기간이 만료되었습니다.\n관리자에게 문의하시기 바랍니다.", signIn(screen, "past01", "Past!2020"));
        assertFalse(screen.isFinishing());
        assertEquals(null, query("select xid_id from xid_log4"));
    }

    @Test
    public void goodSignInStoresVisitorAndReturnsToCard() throws Exception {
        loginOuter screen = visitorScreen();
        signIn(screen, "visitor01", "Visit!2026");
        assertTrue(screen.isFinishing());
        // A visitor sign-in sets the static card number to "0" and stores 9 in xid_gubun.
        assertEquals("0", studentcard.cardNumber);
        assertEquals("9", query("select xid_gubun from xid_log4"));
        // The password is stored encrypted, and decrypting it gives back exactly what was typed.
        assertEquals("Visit!2026", CryptoHelper.decrypt(query("select xid_pass from xid_log4")));
        assertNotNull(query("select token from xid_log_t"));
    }

    @Test
    public void defaultPasswordMustBeChangedByTheRules() throws Exception {
        loginOuter screen = visitorScreen();
        // newguest's default password, the same as its id, opens the change-password dialog
        // instead of finishing the screen.
        signIn(screen, "newguest", "newguest");
        assertTrue(screen.changePasswordDialog.isShowing());
        // Each case below breaks one rule. newguest has no capital or digit, yet it gets the
        // same-as-id message, so that check comes before the composition check. Guestguest1 passes
        // the length rule with 11 characters but is refused, while Guest!2026, which has a symbol,
        // is accepted.
        assertEquals("두 비밀번호가 일치하지 않습니다.", changePassword(screen, "Guest!2026", "Guest!2027"));
        assertEquals("비밀번호는 아이디와 같을 수 없습니다.", changePassword(screen, "newguest", "newguest"));
        assertEquals("비밀번호 길이는 8자 이상 14자 이하입니다.", changePassword(screen, "G!1a", "G!1a"));
        assertEquals("조건에 맞지 않습니다.\n변경할 비밀번호를 다시 입력해주세요.", changePassword(screen, "Guestguest1", "Guestguest1"));

        changePassword(screen, "Guest!2026", "Guest!2026");
        await(() -> !screen.changePasswordDialog.isShowing());
        // A successful change rewrites the stored encrypted password and empties the password
        // field, so the next sign-in uses the new password.
        assertEquals("Guest!2026", CryptoHelper.decrypt(query("select xid_pass from xid_log4")));
        assertEquals("", screen.passwordEditText.getText().toString());

        signIn(screen, "newguest", "Guest!2026");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedRequestsCloseTheProgressAndSaySo() throws Exception {
        // Removing visitors from the server's store makes the request fail; the progress dialog
        // must still close.
        loginOuter screen = visitorScreen();
        Object visitors = server.store.remove("visitors");
        assertEquals(app.getString(R.string.request_failed), signIn(screen, "visitor01", "Visit!2026"));
        assertFalse(screen.progressDialog.isShowing());

        // The same visitors object is put back so that the next sign-in reaches the dialog again.
        server.store.put("visitors", visitors);
        signIn(screen, "newguest", "newguest");
        server.store.remove("visitors");
        // The toast is cleared so the request_failed check below comes from the change request and
        // not from the earlier sign-in.
        screen.showMessage("");
        changePassword(screen, "Guest!2026", "Guest!2026");
        await(() -> !screen.progressDialog.isShowing());
        assertEquals(app.getString(R.string.request_failed), lastToast());
        // After a failed change the dialog stays open for another try.
        assertTrue(screen.changePasswordDialog.isShowing());
    }

    @Test
    public void storedVisitorSignsInAutomaticallyAndSeesVisitorCard() {
        signIn(visitorScreen(), "visitor01", "Visit!2026");
        newProcess();

        ActivityController<studentcard> card = launch(studentcard.class, null);
        // With the visitor stored by the sign-in above, the card starts loginOuter in mode auto.
        assertEquals("auto", nextStarted().getStringExtra("mode"));
        loginOuter auto = launch(loginOuter.class, "auto").get();
        await(auto::isFinishing);

        // Pausing and resuming after the auto sign-in has finished makes the card refresh, and the
        // visitor's texts are checked after that.
        card.pause().resume();
        studentcard shown = card.get();
        assertEquals("박방문", ((TextView) shown.findViewById(R.id.holderName)).getText().toString());
        assertEquals("협력업체", ((TextView) shown.findViewById(R.id.departmentKorean)).getText().toString());
        assertEquals("연구원", ((TextView) shown.findViewById(R.id.collegeKorean)).getText().toString());
        // For a visitor, cardId shows a date with a trailing space instead of a number.
        assertEquals("2099년 12월 31일 ", ((TextView) shown.findViewById(R.id.cardId)).getText().toString());
        ImageView photo = shown.findViewById(R.id.profilePhoto);
        // The server's photo of visitor01 is 24x32; the noimage placeholder is 48x48.
        BooleanSupplier ownPhoto = () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 24
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() == 32;
        await(ownPhoto);

        // Clearing the drawable and then clicking the photo makes the card load it again.
        photo.setImageDrawable(null);
        photo.performClick();
        await(ownPhoto);
    }

    @Test
    public void visitorWithoutPhotoGetsPlaceholder() {
        signIn(visitorScreen(), "newguest", "newguest");
        // The default-password sign-in stops at the dialog without finishing, so the visitor value
        // "0", which a finished sign-in stores, is set by hand.
        studentcard.cardNumber = "0";
        studentcard card = launch(studentcard.class, null).get();
        ImageView photo = card.findViewById(R.id.profilePhoto);
        // A visitor without a photo gets noimage, not the nophoto that students get.
        await(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.noimage);
    }
}
