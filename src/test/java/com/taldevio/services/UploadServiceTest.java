/*
 * Exercises UploadService under Robolectric against a VendorServer running in a temporary folder.
 * Results are read from three places: the uploadCode column of the file database row, the files
 * the server stores under alice, and the notifications the service posts. setUp writes the server
 * address and credentials into the default preferences, creates the app folders, and sets the
 * globals the service sends with the last part. tearDown stops the server. Each test records a
 * clip with recordClip, builds its start intent with buildUploadIntent, starts the service, and
 * pumps the main looper through runUntil until the row's code moves off 2.
 */
package com.taldevio.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.util.FileDatabase;
import app.util.FileManager;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.stub.VendorServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Uploads to the vendor-server stand-in started on this machine, reached through upload_server_url. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    /**
     * Its folder holds serverDir and is deleted after each test, so server files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DRApp app;
    private VendorServer server;
    private File serverDir;
    private String cardPath;

    @Before
    public void setUp() throws Exception {
        app = (DRApp) RuntimeEnvironment.getApplication();
        serverDir = tmp.newFolder("vendor");
        // The server's address is only known after start and is read back through getUrl. The
        // upload URL preference below therefore has to be written after this line.
        server = VendorServer.start(0, serverDir);
        // These credentials are the ones written into the upload preferences below.
        // wrongPasswordEndsAsUnauthorized overrides only the password.
        server.addUser("alice", "secret", 0);
        // Clips live in cardPath + "/Videos" and leftover parts in cardPath + "/Upload".
        // recordClip, clip and the assertions all build their paths from this value.
        cardPath = app.getExternalFilesDir(null).getAbsolutePath() + "/Voyager";
        // commit writes synchronously, so the service reads these values as soon as it is started.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("card_path", cardPath)
                .putString("upload_server_url", server.getUrl() + "/upload")
                .putString("upload_server_username", "alice")
                .putString("upload_server_password", "secret")
                .commit();
        // the app's folders, as the camera screen makes them
        FileManager.ensureFolders(cardPath);
        // the camera screen has run in this process: CameraProfileSelector chose the video quality (sent with the last part)
        Voyager.videoQualityValue = "1";
        // a device has its id (sent with the last part too)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c1d2b3a4f5e6d7c");
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so each test starts its own server.
        server.stop();
    }

    /** A retained clip of size random bytes in Videos, with its file database row marked for upload. */
    public static long recordClip(Context context, String cardPath, String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size gives clips of the same size the same bytes. Tests still compare
        // against clip(), which reads the file back from disk.
        new Random(size).nextBytes(data);
        File file = new File(cardPath + "/Videos", name);
        Files.write(file.toPath(), data);
        // The returned row id is what buildUploadIntent and uploadCode take to identify the clip.
        return FileDatabase.getInstance(context).insertFile(1000000, "1280x720", 10, 2, size, file.getParent(), name,
                "", 1, 2, "48.1", "11.5", "0", "519", "0", "0", "0", "0", "");
    }

    public static byte[] clip(String cardPath, String name) throws Exception {
        return Files.readAllBytes(new File(cardPath + "/Videos", name).toPath());
    }

    public static int uploadCode(Context context, long fileId) {
        // The column is looked up by name, so the test depends only on the column being called
        // uploadCode, not on its position.
        Cursor c = FileDatabase.getInstance(context).queryFile(fileId);
        int code = c.getInt(c.getColumnIndex("uploadCode"));
        c.close();
        return code;
    }

    /** Runs the main looper (where the upload tasks report back) until done, at most 60 s. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            // Fails the test with "timed out" once the 60 s deadline passes while done is still
            // false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs every task posted to the main looper, where the upload tasks report back. The
            // sleep then gives the worker threads time to send the next part.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static CharSequence notificationText(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        // Returns null when no notification with this id is posted. The tests read id 101 for the
        // final result and 102 for the running upload with its buttons.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void clipGoesToTheCustomServerInPartsAndArrivesWhole() throws Exception {
        String name = "20240601121500_48.1_11.5_1000000.mp4";
        // 1300000 bytes split into parts of at most 524288 bytes (512 KiB) gives 524288 + 524288 +
        // 251424, which is the three parts asserted below.
        long id = recordClip(app, cardPath, name, 1300000);

        // the file list's upload action to the own server
        Intent intent = UploadService.buildUploadIntent(app, id, cardPath + "/Videos/" + name, "", false, 0, "manual", "custom");
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();

        // The code stays 2 while the upload is under way. Waiting for it to change catches both
        // success and failure.
        runUntil(() -> uploadCode(app, id) != 2);
        assertEquals(0, uploadCode(app, id));
        File stored = new File(serverDir, "alice/files/" + name);
        assertArrayEquals(clip(cardPath, name), Files.readAllBytes(stored.toPath()));
        // three parts of at most 512 KiB were sent, and none is left in the Upload folder
        assertEquals(3, new File(serverDir, "alice/parts").list().length);
        assertEquals(0, new File(cardPath, "Upload").list().length);
        assertEquals(app.getString(R.string.Upload_success), notificationText(app, 101).toString());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void wrongPasswordEndsAsUnauthorized() throws Exception {
        // Only the password is changed, after setUp, and before the service reads the preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("upload_server_password", "wrong").commit();
        String name = "20240601121600_48.1_11.5_1000001.mp4";
        // 600000 bytes needs two parts. The test waits for the service to stop rather than for a
        // code, then checks for -3.
        long id = recordClip(app, cardPath, name, 600000);

        Intent intent = UploadService.buildUploadIntent(app, id, cardPath + "/Videos/" + name, "", false, 0, "manual", "custom");
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();

        runUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(-3, uploadCode(app, id));
        assertEquals(app.getString(R.string.upldet_unauthorized), notificationText(app, 101).toString());
        assertFalse(new File(serverDir, "alice/files/" + name).exists());
    }

    /** The intent of the progress notification's button titled title, as the system hands it to the service. */
    static Intent notificationAction(Context context, int title) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Searches the buttons of the progress notification (id 102) and matches them by their
        // displayed title, not by position.
        for (Notification.Action action : shadowOf(nm).getNotification(102).actions) {
            if (action.title.toString().equals(context.getString(title))) {
                // Returns the Intent saved inside the button's PendingIntent, so the test can hand
                // it straight to onStartCommand just as the system would.
                return shadowOf(action.actionIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no button " + context.getString(title));
    }

    @Test
    public void pauseResumeAndStopFromTheNotification() throws Exception {
        String name = "20240601121700_48.1_11.5_1000002.mp4";
        long id = recordClip(app, cardPath, name, 1300000);
        File parts = new File(serverDir, "alice/parts");
        Intent intent = UploadService.buildUploadIntent(app, id, cardPath + "/Videos/" + name, "", false, 0, "manual", "custom");
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();

        // pause after the first part: no part goes up until resumed
        runUntil(() -> new File(parts, name + "_1").exists());
        // A new startId (2) on the running instance, as a second delivery from the system.
        service.onStartCommand(notificationAction(app, R.string.Upload_action_pause), 0, 2);
        assertEquals(app.getString(R.string.Upload_paused), notificationText(app, 102).toString());
        // Pumps the looper for 4 s of wall time. Part 3 must still be missing afterwards, which
        // shows the pause holds.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(new File(parts, name + "_3").exists());
        service.onStartCommand(notificationAction(app, R.string.Upload_action_resume), 0, 3);
        runUntil(() -> uploadCode(app, id) != 2);
        assertEquals(0, uploadCode(app, id));
        assertArrayEquals(clip(cardPath, name), Files.readAllBytes(new File(serverDir, "alice/files/" + name).toPath()));

        // stop, confirmed in the alert: the upload ends as stopped
        String name2 = "20240601121800_48.1_11.5_1000003.mp4";
        long id2 = recordClip(app, cardPath, name2, 1300000);
        intent = UploadService.buildUploadIntent(app, id2, cardPath + "/Videos/" + name2, "", false, 0, "manual", "custom");
        UploadService stopped = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();
        runUntil(() -> new File(parts, name2 + "_1").exists());
        stopped.onStartCommand(notificationAction(app, R.string.Upload_action_stop), 0, 2);
        // The stop button asks for confirmation in an alert. Only the positive button ends the
        // upload.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> shadowOf(stopped).isStoppedBySelf());
        // Code 3 marks a stopped upload. The whole file must not be assembled on the server.
        assertEquals(3, uploadCode(app, id2));
        assertEquals(app.getString(R.string.Upload_stopped), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(serverDir, "alice/files/" + name2).exists());

        // uploaded again from the file list: the part the server holds is not sent again
        File part1 = new File(parts, name2 + "_1");
        // An old timestamp marks part 1. If the retry rewrote that part, its modification time
        // would change and the final assertion would fail.
        part1.setLastModified(1000);
        // Setting the row back to 2 makes runUntil wait for the retry instead of returning at once
        // on the old code 3.
        FileDatabase.getInstance(app).setUploadCode(id2, 2);
        // A fresh service instance with the same intent, as a second upload from the file list
        // would start it.
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
        runUntil(() -> uploadCode(app, id2) != 2);
        assertEquals(0, uploadCode(app, id2));
        assertArrayEquals(clip(cardPath, name2), Files.readAllBytes(new File(serverDir, "alice/files/" + name2).toPath()));
        assertEquals(1000, part1.lastModified());
    }

    /** Clips go to the custom server on Wi-Fi only, and the phone is on mobile data. */
    private void wifiAskedOnAMeteredNetwork() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("video_upload_dest", "custom").putString("video_upload_network", "wifi").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile data, which does not match the "wifi" setting above.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void autoUploadOfAClipWaitsOnAMeteredNetworkWhenWifiIsAsked() throws Exception {
        wifiAskedOnAMeteredNetwork();
        String name = "20240601121900_48.1_11.5_1000004.mp4";
        long id = recordClip(app, cardPath, name, 600000);

        // as a finished clip starts it
        Intent intent = UploadService.buildUploadIntent(app, id, cardPath + "/Videos/" + name, "", false, 0, "auto", "");
        // An "auto" start with an empty destination, so the destination comes from
        // video_upload_dest in the preferences.
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);

        // Checked without pumping the looper, so the network refusal and code 8 are set
        // synchronously while the command is handled.
        assertEquals(8, uploadCode(app, id));
        assertEquals(app.getString(R.string.upldet_no_connection), notificationText(app, 101).toString());
        // The parts folder was never created, which shows no request reached the server.
        assertFalse(new File(serverDir, "alice/parts").exists());
    }

    @Test
    public void autoUploadRefusedOnTheNetworkLeavesARunningUploadGoing() throws Exception {
        wifiAskedOnAMeteredNetwork();
        String name = "20240601122000_48.1_11.5_1000005.mp4";
        long id = recordClip(app, cardPath, name, 1300000);
        String name2 = "20240601122100_48.1_11.5_1000006.mp4";
        long id2 = recordClip(app, cardPath, name2, 600000);
        Intent intent = UploadService.buildUploadIntent(app, id, cardPath + "/Videos/" + name, "", false, 0, "manual", "custom");
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();

        // a finished clip asks for its upload while the file list's upload runs
        service.onStartCommand(UploadService.buildUploadIntent(app, id2, cardPath + "/Videos/" + name2, "", false, 0, "auto", ""), 0, 2);

        runUntil(() -> uploadCode(app, id) != 2);
        assertEquals(0, uploadCode(app, id));
        assertArrayEquals(clip(cardPath, name), Files.readAllBytes(new File(serverDir, "alice/files/" + name).toPath()));
        // Only the "auto" request is refused on the network. The manual upload with destination
        // "custom" finished despite the same mobile network.
        assertEquals(8, uploadCode(app, id2));
    }
}
