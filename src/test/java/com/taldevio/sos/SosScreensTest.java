/*
 * Drives the SOS activities under Robolectric. ContactsList is fed a fake address book: the
 * AddressBook provider, registered under the contacts authority, answers every query with one row.
 * Countdown is started with a duration in ms and a position, and the main looper's clock is
 * advanced with idleFor. Sent texts are then polled from ShadowSmsManager through textSentTo.
 * Tests that go through the server start a VendorServer in the temporary folder and read the alert
 * files it writes under "sos". noTextSentYet clears the record of the last text before each test.
 */
package com.taldevio.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The SOS screens: choosing emergency contacts from the address book, and the countdown that texts them. */
@RunWith(RobolectricTestRunner.class)
public class SosScreensTest {

    /**
     * Its root is the VendorServer's directory, so the "sos" alert files appear right under it.
     */
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder folder = new org.junit.rules.TemporaryFolder();

    private final DRApp app = (DRApp) RuntimeEnvironment.getApplication();

    /** The device's address book, holding one contact. */
    public static class AddressBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // addRow needs one value per requested column. Phone and email queries must therefore
            // ask for one column, and any other query for two (id and name).
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) c.addRow(new Object[] { "+200" });
            else if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())) c.addRow(new Object[] { "bob@example.org" });
            else c.addRow(new Object[] { 7L, "Bob" });
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactPickedFromTheAddressBookJoinsTheList() throws Exception {
        app.configureForPackage();
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // The list opens holding Ann with +100, so a picked contact should be appended after her.
        Intent start = new Intent(app, ContactsList.class).putExtra("contact_type", 4)
                .putExtra("contact_names", new String[] { "Ann" }).putExtra("contact_infos", new String[] { "+100" });
        ContactsList list = Robolectric.buildActivity(ContactsList.class, start).setup().get();

        list.findViewById(R.id.plus_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        // The picker's result points at contact 7, which AddressBook resolves to Bob and, by
        // phone, to +200.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // Polls for up to 500 rounds of 10 ms, pumping the main looper each time, until the
        // confirmation dialog shows.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.save_button).performClick();

        Intent result = shadowOf(list).getResultIntent();
        // Save joins names and infos with "#-#-#" in list order, so Ann stays first and Bob
        // follows.
        assertEquals("Ann#-#-#Bob", result.getStringExtra("contact_names"));
        assertEquals("+100#-#-#+200", result.getStringExtra("contact_infos"));
    }

    /** The phone's record of the last text message is kept from test to test. */
    @org.junit.Before
    public void noTextSentYet() {
        // Without this, a text sent by an earlier test could satisfy textSentTo or break the null
        // check in countdownLeftWithBackSendsNothing.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** The last text message once one to the number to has been sent (the countdown sends them off the main thread). */
    static ShadowSmsManager.TextSmsParams textSentTo(String to) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            // Only the last text is recorded. With several recipients, this waits until the last
            // one sent goes to `to`, for up to about 5 s.
            if (sms != null && sms.getDestinationAddress().equals(to)) return sms;
            Thread.sleep(10);
        }
        throw new AssertionError("no text message to " + to);
    }

    /** A one-second countdown at lat, lon that alerts ann@example.org through the vendor stand-in and texts +100; the text. */
    private String countdownThroughTheServer(double lat, double lon) throws Exception {
        app.configureForPackage();
        com.taldevio.stub.VendorServer server = com.taldevio.stub.VendorServer.start(0, folder.getRoot());
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("taldevio_server_url", server.getUrl())
                    .putString("sos_email_contact_infos", "ann@example.org").putString("sos_sms_contact_infos", "+100").commit();
            // countdown_from is 1000 ms. The one second of looper time below runs it out.
            Robolectric.buildActivity(Countdown.class, new Intent(app, Countdown.class).putExtra("countdown_from", 1000L)
                    .putExtra("lat", lat).putExtra("lon", lon)).setup();

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return textSentTo("+100").getText();
        } finally {
            // The server is stopped even when no text arrives and textSentTo throws.
            server.stop();
        }
    }

    @Test
    public void countdownAlertsTheEmailContactsThroughTheServerAndTextsItsPage() throws Exception {
        String text = countdownThroughTheServer(51.5, 2.25);

        File[] alerts = new File(folder.getRoot(), "sos").listFiles();
        // Exactly one alert file means the server got one request. Its first line names the email
        // contact from the preferences.
        assertEquals(1, alerts.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(alerts[0].toPath())).startsWith("to: ann@example.org\n"));
        String code = alerts[0].getName().replace(".txt", "");
        // The file name without ".txt" is the code the server handed out. The text carries it in
        // the link after "/SOS/".
        assertEquals("http://carsafe.example/SOS/" + code + " SOS - I need help.", text);
    }

    @Test
    public void countdownEndsByTextingTheContactsWhereTheUserIs() throws Exception {
        app.configureForPackage();
        // Two numbers joined by "#-#-#". Waiting for +200 waits for the second text.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sos_sms_contact_infos", "+100#-#-#+200").commit();
        Intent start = new Intent(app, Countdown.class).putExtra("countdown_from", 5000L)
                .putExtra("lat", 51.5).putExtra("lon", 2.25);
        Countdown countdown = Robolectric.buildActivity(Countdown.class, start).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // With no server URL set, the link carries the position with five decimals: 51.5 becomes
        // 51.50000 and 2.25 becomes 2.25000.
        assertEquals("http://carsafe.example/SOS/GPS/51.50000;2.25000 SOS - I need help.", textSentTo("+200").getText());
        assertTrue(countdown.isFinishing());
    }

    @Test
    public void countdownLeftWithBackSendsNothing() throws Exception {
        app.configureForPackage();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sos_sms_contact_infos", "+100").commit();
        org.robolectric.android.controller.ActivityController<Countdown> screen = Robolectric.buildActivity(Countdown.class,
                new Intent(app, Countdown.class).putExtra("countdown_from", 5000L).putExtra("lat", 51.5).putExtra("lon", 2.25)).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Back is pressed after 2 of the 5 s. The remaining looper time and the extra wall-clock
        // sleep give a late send every chance to happen.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(500);

        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void countdownSendsTheServerAWholeCodeAndAPositionWithDecimalPoints() throws Exception {
        countdownThroughTheServer(35.6895, 139.6917);

        File alert = new File(folder.getRoot(), "sos").listFiles()[0];
        // The code sent to the server is asserted to be 32 characters long. The position line is
        // expected as 35.68950;139.69170, with points and five decimals.
        assertEquals(32, alert.getName().replace(".txt", "").length());
        assertTrue(new String(java.nio.file.Files.readAllBytes(alert.toPath())).endsWith(" at 35.68950;139.69170\n"));
    }
}
