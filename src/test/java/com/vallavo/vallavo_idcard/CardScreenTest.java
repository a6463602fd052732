/*
 * Runs Robolectric tests of the studentcard screen, the BaseApduService it starts for NFC reader
 * sessions, the ApduCommand parser, the ColorTintHelper length check and photo picking. Most tests
 * sign a holder in on the portal page and launch the card. They then read its text views, the
 * latest toast and dialog, the application shadow's queues of started and stopped services, and
 * rows of the xid_menu SQLite database. Reading a queue removes its oldest entry, so a test that
 * checks one must first drain the entries before it. The static studentcard.cardNumber and
 * studentcard.userId carry state between the card and the service, and tests set or check them
 * directly.
 */
package com.vallavo.vallavo_idcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.apdu.ApduCommand;
import app.tint.ColorTintHelper;
import campus.CampusServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The campus card, its NFC service and its photo. */
public class CardScreenTest extends AppTestBase {
    /**
     * Command APDUs of one reader session, sent in this order. The service answers each stage with
     * OK and refuses a repeated stage or an unknown instruction with ERROR.
     */
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x08, (byte) 0xF0, 0x56, 0x4C, 0x4C, 0x41, 0x56, 0x4F, 0x01, 0x00};
    private static final byte[] KEY = {(byte) 0x80, 0x10, 0x00, 0x00, 0x00};
    private static final byte[] DATA = {(byte) 0x80, 0x20, 0x00, 0x00, 0x02, 0x12, 0x34, 0x00};
    /**
     * CARD is a four-byte header alone; its reply is the 13-character card number followed by OK.
     */
    private static final byte[] CARD = {(byte) 0x80, 0x30, 0x00, 0x00};
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] ERROR = {0x69, (byte) 0x85};

    /** Signs the holder in on the portal page, then shows the card as the app returns to it. */
    private ActivityController<studentcard> campusCard(String portalId) {
        // Waiting until the sign-in screen is finishing keeps the card from launching before the
        // sign-in has completed.
        await(campusSignIn(portalId).get()::isFinishing);
        return launch(studentcard.class, null);
    }

    private static String text(Activity screen, int id) {
        // The view is cast to TextView, so an id that is missing or names another kind of view
        // makes the test throw.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void advance(int seconds) {
        // Moves the main looper's clock forward and runs every delayed message that falls due; the
        // ten-second service stop after a pause is tested this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Before
    public void phoneHasNfc() {
        // The NFC adapter and the package feature both report NFC, so by default the card may
        // start its service; deviceWithoutNfcGetsToast turns the hardware flag off again.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @Test
    public void campusCardShowsHolderPhotoNoticeAndStartsNfcService() {
        studentcard card = campusCard("kimcs").get();
        assertEquals("김철수", text(card, R.id.holderName));
        assertEquals("20231234", text(card, R.id.cardId));
        assertEquals("컴퓨터학과", text(card, R.id.departmentKorean));
        assertEquals("학번", text(card, R.id.label2));
        assertEquals("Student number", text(card, R.id.label3));
        // The first service started is BaseApduService, read from the application shadow's start
        // queue.
        assertEquals(BaseApduService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ImageView photo = card.findViewById(R.id.profilePhoto);
        // The drawable counts as the holder's photo only once it is a bitmap 24 pixels wide, the
        // width of the first person's photo, so any placeholder shown earlier doesn't end the
        // wait.
        await(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 24);
        // The notice is the dialog that holds dialog_title2; waiting for that view skips any other
        // dialog that is latest first.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title2) != null);
        assertEquals("시스템 점검 안내", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title2)).getText().toString());
    }

    @Test
    public void expiredTokenOnCardShowsExpiryDialog() {
        await(campusSignIn("kimcs").get()::isFinishing);
        // Emptying the server's refresh tokens after the sign-in brings up the dialog titled 알림
        // that is checked below.
        server.refreshTokens.clear();
        launch(studentcard.class, null);
        // Every shown dialog is searched rather than only the latest, so the check holds whichever
        // dialog comes last.
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown.findViewById(R.id.dialog_title2) != null
                && "알림".equals(((TextView) shown.findViewById(R.id.dialog_title2)).getText().toString())));
    }

    @Test
    public void employeeCardShowsEmployeeLabels() {
        // leeyh is an employee: the labels switch to the employee ones and cardId shows E1005
        // rather than a student number.
        studentcard card = campusCard("leeyh").get();
        assertEquals("사번", text(card, R.id.label2));
        assertEquals("Employee Number", text(card, R.id.label3));
        assertEquals("E1005", text(card, R.id.cardId));
    }

    @Test
    public void holderWithoutPhotoOrCardNumberGetsPlaceholderAndToast() throws Exception {
        // Index 0 of persons is the holder signed in below, kimcs; setting photo and card_num to
        // JSON null changes what the server returns for that holder.
        JSONObject kim = server.store.getJSONArray("persons").getJSONObject(0);
        kim.put("photo", JSONObject.NULL).put("card_num", JSONObject.NULL);
        studentcard card = campusCard("kimcs").get();
        assertEquals("카드번호를 생성할 수 없습니다.", lastToast());
        // Without a card number no NFC service is started, even though the phone reports NFC.
        assertNull(shadowOf(app).getNextStartedService());
        ImageView photo = card.findViewById(R.id.profilePhoto);
        // A student without a photo gets nophoto; a visitor without one gets noimage (see
        // VisitorSignInTest).
        await(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.nophoto);
    }

    @Test
    public void deviceWithoutNfcGetsToast() {
        // Only the adapter's hardware flag is turned off; the package feature set in phoneHasNfc
        // stays on.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        campusCard("kimcs");
        assertEquals("NFC기능을 지원하지 않는 기기입니다.", lastToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cardNoticeDontShowAgainMarksReadAndCloseDismisses() {
        campusCard("kimcs");
        // button2 closes the notice without marking it read: is_read stays 0, and the notice is
        // shown again on the next launch.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.button2) != null);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.button2).performClick();
        assertFalse(first.isShowing());
        assertEquals("0", query("select is_read from noti_config"));

        launch(studentcard.class, null);
        // Until the new card shows its own notice, the latest dialog is still the dismissed one,
        // so the wait also requires a different dialog.
        await(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().findViewById(R.id.button3) != null);
        // button3 is the button that writes is_read 1 to noti_config.
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        assertEquals("1", query("select is_read from noti_config"));
    }

    @Test
    public void readerSessionAnswersCardNumberAndRefusesRepeatedStages() {
        // The CARD reply below echoes this static value, so setting it here is enough and no card
        // needs to be launched.
        studentcard.cardNumber = "1100020231234";
        // Starting the service puts it in the foreground with a notification.
        BaseApduService service = Robolectric.buildService(BaseApduService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // SELECT, KEY and DATA must run in that order before CARD; each of them answers OK.
        assertArrayEquals(OK, service.processCommandApdu(SELECT, null));
        assertArrayEquals(OK, service.processCommandApdu(KEY, null));
        assertArrayEquals(OK, service.processCommandApdu(DATA, null));
        byte[] answer = service.processCommandApdu(CARD, null);
        // The reply is 15 bytes: the 13 ASCII characters of the number at indexes 0 to 12, then 90
        // 00 at 13 and 14.
        assertEquals("1100020231234", new String(answer, 0, 13, StandardCharsets.US_ASCII));
        assertArrayEquals(OK, new byte[]{answer[13], answer[14]});

        // Each round restarts with SELECT, replays the stages up to one of them and then sends
        // that stage again. Round 0 is SELECT, SELECT; round 1 is SELECT, KEY, KEY; round 2 is
        // SELECT, KEY, DATA, DATA. The repeat gets ERROR, and the next round's SELECT still gets
        // OK, so SELECT opens a new session after an error or a finished CARD.
        byte[][] order = {SELECT, KEY, DATA};
        for (int repeated = 0; repeated < order.length; repeated++) {
            for (int i = 0; i <= repeated; i++) assertArrayEquals(OK, service.processCommandApdu(order[i], null));
            assertArrayEquals(ERROR, service.processCommandApdu(order[repeated], null));
        }
        // An unknown instruction byte, 0x77, is refused as well.
        assertArrayEquals(ERROR, service.processCommandApdu(new byte[]{(byte) 0x80, 0x77, 0x00, 0x00}, null));

        // A command with class byte 8C is answered with the three bytes after its five-byte
        // header, AA BB CC, followed by 90 00.
        byte[] secure = {(byte) 0x8C, 0x20, 0x01, 0x02, 0x03, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC};
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0x90, 0x00}, service.processCommandApdu(secure, null));
    }

    @Test
    public void cardNumberMustHaveThirteenCharacters() {
        ColorTintHelper helper = new ColorTintHelper(app);
        // A 12-character card number gives a null response, while 13 characters give OK for the
        // same SELECT.
        assertNull(helper.exchangeApdu(SELECT, "", "110002023123").response);
        assertArrayEquals(OK, helper.exchangeApdu(SELECT, "", "1100020231234").response);
    }

    @Test
    public void apduCommandSplitsItsFourForms() {
        // The first argument picks the form: 0 is a header alone, 1 a header with Le, 2 a header
        // with Lc and data, 3 a header with Lc, data and Le. ins is the second header byte, which
        // is 0x30 for CARD.
        ApduCommand header = new ApduCommand(0, CARD);
        assertEquals(0x30, header.ins[0]);
        assertNull(header.le);
        assertEquals(0x00, new ApduCommand(1, KEY).le[0]);
        // These are the DATA bytes without their trailing 00: in form 2 the two bytes after the
        // length byte are data, and no Le is read.
        ApduCommand withData = new ApduCommand(2, new byte[]{(byte) 0x80, 0x20, 0x00, 0x00, 0x02, 0x12, 0x34});
        assertArrayEquals(new byte[]{0x12, 0x34}, withData.data);
        assertNull(withData.le);
        // SELECT's length byte gives eight data bytes, and its last byte is read as Le.
        ApduCommand full = new ApduCommand(3, SELECT);
        assertEquals(8, full.data.length);
        assertEquals(0x00, full.le[0]);
    }

    @Test
    public void leavingTheCardStopsServiceAfterTenSecondsUnlessItCameBack() {
        // Timeline: pause at 0 s and resume at 5 s. A stop due ten seconds after the pause would
        // fall at 10 s, inside the ten seconds advanced below, so finding no stop proves that the
        // resume cancelled it.
        ActivityController<studentcard> card = campusCard("kimcs");
        card.pause();
        advance(5);
        card.resume();
        // Drains every stop recorded so far, so the check after the next advance sees only stops
        // made after the resume.
        while (shadowOf(app).getNextStoppedService() != null) {
            // the resume restarts the service
        }
        advance(10);
        assertNull(shadowOf(app).getNextStoppedService());

        // Without a resume, the service is stopped ten seconds after the pause.
        card.pause();
        advance(10);
        assertEquals(BaseApduService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pickedPhotoIsStoredRotatedByExifAndCancelToasts() throws Exception {
        // No sign-in is needed: only the result handler is exercised, called directly with request
        // code 1010.
        studentcard card = launch(studentcard.class, null).get();
        Uri picked = Uri.parse("content://media/external/images/1");
        // A photo 24 pixels wide that is turned by 90 degrees becomes 32 wide and 24 high, so the
        // stored size checked below shows that the EXIF rotation was applied.
        byte[] jpeg = withExifRotation90(photoOfFirstPerson());
        // The content resolver serves these JPEG bytes for the URI, as a gallery pick would.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));
        card.onActivityResult(1010, Activity.RESULT_OK, new Intent().setData(picked));

        // Exactly one row in vallavo_profile holds the picked image as a blob.
        assertEquals("1", query("select count(*) from vallavo_profile"));
        SQLiteDatabase db = app.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        // try-with-resources closes only the cursor; the database handle is closed on its own
        // after the block.
        try (Cursor row = db.rawQuery("select image from vallavo_profile", null)) {
            row.moveToFirst();
            Bitmap stored = BitmapFactory.decodeByteArray(row.getBlob(0), 0, row.getBlob(0).length);
            assertEquals(32, stored.getWidth());
            assertEquals(24, stored.getHeight());
        }
        db.close();

        // A cancelled pick carries no intent and only toasts.
        card.onActivityResult(1010, Activity.RESULT_CANCELED, null);
        assertEquals("사진 선택 취소", lastToast());
    }

    @Test
    public void backSendsTaskBackAndDestroyStopsServiceAndClearsHolder() {
        ActivityController<studentcard> card = campusCard("kimcs");
        // Pressing back makes the screen finish.
        card.get().onBackPressed();
        assertTrue(card.get().isFinishing());
        // Driving the lifecycle on to destroy clears the static userId and stops the service.
        card.pause().stop().destroy();
        assertEquals("", studentcard.userId);
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    private static byte[] photoOfFirstPerson() throws Exception {
        // Reads campus.json from the resources beside CampusServer and decodes the first person's
        // base64 photo; flag 0 is Base64.DEFAULT.
        try (InputStream in = CampusServer.class.getResourceAsStream("campus.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return Base64.decode(data.getJSONArray("persons").getJSONObject(0).getString("photo"), 0);
        }
    }

    /** The JPEG with an EXIF segment whose orientation says: rotate by 90 degrees. */
    private static byte[] withExifRotation90(byte[] jpeg) {
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0x00, 0x22, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0x00, 0x2A, 0x00, 0x00, 0x00, 0x08,
                0x00, 0x01, 0x01, 0x12, 0x00, 0x03, 0x00, 0x00, 0x00, 0x01, 0x00, 0x06, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00};
        // The output is sized for the original plus the inserted segment; no bytes are dropped.
        byte[] out = new byte[jpeg.length + exif.length];
        // A JPEG starts with a two-byte start-of-image marker, and the EXIF segment has to follow
        // it. The output is therefore those two bytes, then the segment, then the rest of the
        // original.
        System.arraycopy(jpeg, 0, out, 0, 2);
        System.arraycopy(exif, 0, out, 2, exif.length);
        System.arraycopy(jpeg, 2, out, 2 + exif.length, jpeg.length - 2);
        return out;
    }
}
