package com.vallavo.vallavo_idcard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.auth.JsBridgeWebViewClient;
import campus.CampusServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in campus server, resets the app's static state and drives the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CampusServer server;
    protected Application app;

    @Before
    public void startServerAndResetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CampusServer.start(app.getString(R.string.server_url));
        newProcess();
    }

    /** The app's static state as a new process of the app starts with it. */
    protected static void newProcess() {
        studentcard.userId = "";
        studentcard.cardNumber = "";
        studentcard.cookieStore = null;
        studentcard.refreshToken = "";
        studentcard.loginAttempts = 0;
        studentcard.restartFlag = 0;
        studentcard.userType = 0;
        studentcard.nfcPaused = false;
        studentcard.toast = null;
        loginWebView.toast = null;
        loginWebView.retryStudentNumber = "";
        loginWebView.requestRetryCount = 0;
        loginOuter.toast = null;
    }

    /**
     * Idles the main looper until the condition holds, as the server's answers arrive; the clock
     * moves on with real time, so that delayed work of background threads runs too.
     */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Runs what the main looper has queued, such as a dialog button's click. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> screen, String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (mode != null) intent.putExtra("mode", mode);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The screen that the app started last, as it asked for it. */
    protected Intent nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return next;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first column of the first row of the query on the app's database, or null. */
    protected String query(String sql) {
        SQLiteDatabase db = app.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            db.close();
        }
    }

    /** Opens the portal page with consent stored, waits for its notice, and returns its bridge. */
    protected JsBridgeWebViewClient openPortal(ActivityController<loginWebView> page) {
        await(() -> "0".equals(query("select is_read from noti_config")));
        return (JsBridgeWebViewClient) shadowOf(page.get().webView).getJavascriptInterface("AndroidInterface");
    }

    /** Signs in on the portal page as the page does, by calling the bridge with the portal id. */
    protected ActivityController<loginWebView> campusSignIn(String portalId) {
        storeConsent();
        ActivityController<loginWebView> page = launch(loginWebView.class, "webview");
        openPortal(page).setMessage(portalId);
        return page;
    }

    protected void storeConsent() {
        SQLiteDatabase db = app.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE if not exists privacy(privacy TEXT,gita TEXT)");
        db.execSQL("insert into privacy(privacy) values('ok')");
        db.close();
    }
}
