/*
 * Robolectric tests of first launch, privacy consent and campus sign-in against the CampusServer
 * that AppTestBase starts. Each test launches screens, drives them by clicks or through the portal
 * page's JavaScript bridge, and waits for server answers with await. It then checks the results in
 * the xid_menu database, the preferences, the toasts and the dialogs. Some tests change
 * server.store or refreshTokens first to steer what the server answers.
 */
package com.vallavo.vallavo_idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import crypto.CryptoHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** First launch, privacy choice and the campus sign-in through the portal page. */
public class CampusSignInTest extends AppTestBase {

    private static Dialog latestDialog() {
        // ShadowDialog tracks the last dialog shown; this is null until one appears.
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle() {
        // Valid only when the latest dialog uses a layout with tv_title, such as the app's notice
        // and update dialogs.
        return ((TextView) latestDialog().findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void firstLaunchOpensPrivacyChoiceAndSecondEmptyResumeCloses() {
        // With no consent or holder stored, the card screen hands off to the privacy choice in
        // mode "pri".
        ActivityController<studentcard> card = launch(studentcard.class, null);
        Intent next = nextStarted();
        assertEquals(loginWebView.class.getName(), next.getComponent().getClassName());
        assertEquals("pri", next.getStringExtra("mode"));
        loginWebView choice = launch(loginWebView.class, "pri").get();
        assertNotNull(choice.findViewById(R.id.ll_privacy));

        // Pausing and resuming again with nothing signed in must finish the card screen rather
        // than loop back to the choice.
        card.pause().resume();
        assertTrue(card.get().isFinishing());
    }

    @Test
    public void privacyChoiceOpensCampusOrVisitorSignIn() {
        loginWebView campus = launch(loginWebView.class, "pri").get();
        // ll_privacy leads to the portal page (mode "webview") and closes the choice;
        // ll_bottom_exit leads to the visitor screen with mode "first".
        campus.findViewById(R.id.ll_privacy).performClick();
        Intent next = nextStarted();
        assertEquals("webview", next.getStringExtra("mode"));
        assertTrue(campus.isFinishing());

        loginWebView visitor = launch(loginWebView.class, "pri").get();
        visitor.findViewById(R.id.ll_bottom_exit).performClick();
        next = nextStarted();
        assertEquals(loginOuter.class.getName(), next.getComponent().getClassName());
        assertEquals("first", next.getStringExtra("mode"));
    }

    @Test
    public void consentPromptStoresAgreementOrCloses() {
        loginWebView agreeing = launch(loginWebView.class, "pri").get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The click's work is queued on the main looper, so idle runs it before the stored "ok"
        // row and privacyAgreedState are checked.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ok", query("select privacy from privacy"));
        assertEquals(0, agreeing.privacyAgreedState);

        // Deleting the database brings the consent prompt back for the decline case.
        app.deleteDatabase("xid_menu");
        loginWebView declining = launch(loginWebView.class, "pri").get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(declining.isFinishing());
    }

    @Test
    public void portalPageRegistersBridgeAndShowsNewestNotice() {
        storeConsent();
        ActivityController<loginWebView> page = launch(loginWebView.class, "webview");
        // openPortal returns only after noti_config holds is_read 0, meaning the notice was
        // stored. The row must keep the newest notice's update_date.
        assertNotNull(openPortal(page));
        assertEquals("시스템 점검 안내", dialogTitle());
        assertEquals("20261201090000", query("select update_date from noti_config"));
    }

    @Test
    public void noticeOutsideItsDateWindowIsNotShown() throws Exception {
        // An END_DATE in the past puts the notice outside its window: the row is still written to
        // noti_config, but no dialog appears.
        server.store.getJSONObject("notice").put("END_DATE", "20200101000000");
        storeConsent();
        launch(loginWebView.class, "webview");
        await(() -> query("select is_read from noti_config") != null);
        assertNull(latestDialog());
    }

    @Test
    public void setMessageSignsInStudentAndStoresHolderAndCard() throws Exception {
        // A student id: the stored id decrypts to the student number, and xid_gubun 1 marks a
        // student. The card number is 11 plus the number zero-padded to 11 characters, so 20231234
        // gives 1100020231234. user_id is the key that CryptoHelper.saveUserInfo writes.
        loginWebView page = campusSignIn("kimcs").get();
        await(page::isFinishing);
        assertEquals("20231234", CryptoHelper.decrypt(query("select xid_id from xid_log4")));
        assertEquals("1", query("select xid_gubun from xid_log4"));
        assertEquals("1100020231234", query("select cardnum from card_info"));
        assertNotNull(query("select refresh from jwt_token"));
        assertEquals("20231234", app.getSharedPreferences("xid_session", Context.MODE_PRIVATE).getString("user_id", null));
    }

    @Test
    public void setMessageSignsInEmployeeByEmployeeNumber() {
        // An employee id gives xid_gubun 0 and stores the name that the server returns.
        loginWebView page = campusSignIn("leeyh").get();
        await(page::isFinishing);
        assertEquals("0", query("select xid_gubun from xid_log4"));
        assertEquals("이영희", query("select xid_name from xid_log4"));
    }

    @Test
    public void ineligibleTypeShowsInvalidDialogThatCloses() {
        // A member type that may not hold a card gets the app's notice dialog, and its first
        // button closes the page.
        loginWebView page = campusSignIn("alumni1").get();
        await(() -> "알림".equals(dialogTitle()));
        latestDialog().findViewById(R.id.bt_item_btn1).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void statusOutsideAllowedListIsRefusedAndNothingStored() {
        // This refusal is a platform AlertDialog, and nothing reaches xid_log4 even before it is
        // confirmed.
        loginWebView page = campusSignIn("choigd").get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ID Card 이용 대상이 아닙니다.", shadowOf(refusal).getMessage().toString());
        assertNull(query("select xid_id from xid_log4"));
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void unknownPortalIdEndsWithoutToken() throws Exception {
        // No condition signals the end here, so a fixed sleep gives the request time. Then no
        // token may be stored and the page must stay open.
        loginWebView page = campusSignIn("nobody").get();
        Thread.sleep(500);
        idle();
        assertNull(query("select access from jwt_token"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void postMessageSignsInThroughUserInfoForm() throws Exception {
        storeConsent();
        ActivityController<loginWebView> page = launch(loginWebView.class, "webview");
        // postMessage takes JSON carrying duser_id instead of the bare id, and ends with the same
        // card number.
        openPortal(page).postMessage(new JSONObject().put("duser_id", "kimcs").toString());
        await(page.get()::isFinishing);
        assertEquals("1100020231234", query("select cardnum from card_info"));
    }

    @Test
    public void storedHolderRelaunchRefreshesTokenOrShowsExpiry() {
        await(campusSignIn("kimcs").get()::isFinishing);
        String firstRefresh = query("select refresh from jwt_token");
        // newProcess clears only the static state, as a restart would; the database and
        // preferences remain.
        newProcess();

        launch(studentcard.class, null);
        Intent next = nextStarted();
        // With a stored holder, the card screen passes the student number as the mode.
        // loginWebView in that mode refreshes the token, so a different refresh value must be
        // stored.
        assertEquals("20231234", next.getStringExtra("mode"));
        loginWebView relaunch = launch(loginWebView.class, "20231234").get();
        await(relaunch::isFinishing);
        assertFalse(firstRefresh.equals(query("select refresh from jwt_token")));

        // Once the server forgets its refresh tokens, the stored one is refused: tokens are
        // dropped, and the notice's button leads back to the privacy choice.
        server.refreshTokens.clear();
        loginWebView expired = launch(loginWebView.class, "20231234").get();
        await(() -> latestDialog() != null && "알림".equals(dialogTitle()));
        assertNull(query("select access from jwt_token"));
        latestDialog().findViewById(R.id.bt_item_btn1).performClick();
        assertNotNull(expired.findViewById(R.id.ll_privacy));
    }

    @Test
    public void versionBelowMinimumOpensStoreOrClosesApp() throws Exception {
        // A minimum above the installed version raises the update dialog: button 2 opens the store
        // listing, and button 3 finishes the page and kills the process.
        server.store.getJSONArray("app_versionList").getJSONObject(0).put("able_v", "3.00");
        loginWebView page = campusSignIn("kimcs").get();
        await(() -> app.getString(R.string.ls_update).equals(dialogTitle()));
        assertFalse(page.isFinishing());
        latestDialog().findViewById(R.id.bt_item_btn2).performClick();
        assertEquals("market://details?id=com.vallavo.vallavo_idcard", nextStarted().getDataString());

        loginWebView second = campusSignIn("kimcs").get();
        // The loop waits for a showing update dialog from the new sign-in, because the first
        // page's dialog may still be the latest one.
        await(() -> second != page && latestDialog().isShowing() && app.getString(R.string.ls_update).equals(dialogTitle()));
        latestDialog().findViewById(R.id.bt_item_btn3).performClick();
        assertTrue(second.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void versionsAreComparedPartByPart() throws Exception {
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Installed 2.10 against a minimum of 2.9: compared part by part, 10 > 9, so sign-in must
        // finish, whereas as decimals 2.10 would fall below 2.9. Then 2.65.1, which has a third
        // part, must pass as well.
        installed.versionName = "2.10";
        server.store.getJSONArray("app_versionList").getJSONObject(0).put("able_v", "2.9");
        await(campusSignIn("kimcs").get()::isFinishing);

        installed.versionName = "2.65.1";
        await(campusSignIn("kimcs").get()::isFinishing);
    }

    @Test
    public void submitCardInfoRegistersPaddedCardNumber() throws Exception {
        loginWebView page = campusSignIn("leeyh").get();
        await(page::isFinishing);
        // After an employee sign-in, the card number follows the same rule as above: 11 plus the
        // number zero-padded to 11 characters, here 11 + 000000E1005. The static cardNumber is
        // updated too.
        page.submitCardInfo();
        await(() -> "11000000E1005".equals(query("select cardnum from card_info")));
        assertEquals("이영희", server.store.getJSONObject("cards").getJSONObject("11000000E1005").getString("KOR_NAME"));
        assertEquals("11000000E1005", studentcard.cardNumber);
    }

    @Test
    public void noticeDontShowAgainMarksReadAndCloseOnlyDismisses() {
        storeConsent();
        openPortal(launch(loginWebView.class, "webview"));
        Dialog first = latestDialog();
        // Button 3 only dismisses and leaves is_read 0, so the next launch shows the notice again.
        // Button 2 sets is_read 1, after which a third launch builds noticeDialog but shows
        // nothing new.
        first.findViewById(R.id.bt_item_btn3).performClick();
        assertFalse(first.isShowing());
        assertEquals("0", query("select is_read from noti_config"));

        openPortal(launch(loginWebView.class, "webview"));
        Dialog second = latestDialog();
        assertTrue(second != first && second.isShowing());
        second.findViewById(R.id.bt_item_btn2).performClick();
        assertEquals("1", query("select is_read from noti_config"));

        loginWebView third = launch(loginWebView.class, "webview").get();
        await(() -> third.noticeDialog != null);
        // Ten more looper rounds give a late dialog time to appear before the check that none did.
        for (int i = 0; i < 10; i++) await(() -> true);
        assertTrue(latestDialog() == second);
    }

    @Test
    public void noNetworkToastsAndSkipsRequest() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi report DISCONNECTED, so every network check in the app fails.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        loginWebView page = launch(loginWebView.class, "pri").get();
        // The request stops at the network check: the no-network toast shows, and cookieStore
        // stays null as newProcess left it.
        page.fetchPersonDetail("20231234");
        assertEquals(app.getString(R.string.no_network_message), lastToast());
        assertNull(studentcard.cookieStore);

        // The card screen shows its own network error message and finishes.
        studentcard card = launch(studentcard.class, null).get();
        assertEquals(app.getString(R.string.networkerrormsg), lastToast());
        assertTrue(card.isFinishing());
    }
}
