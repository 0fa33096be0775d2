/*
 * Runs UploadService end to end against cloud accounts kept as folders under the app's files
 * directory, so each upload can be checked by comparing bytes. setUp points card_path at an
 * app-private folder, creates the media folders and registers camera profiles. The upload helper
 * marks a row pending, starts the service and waits until the row's upload code leaves the pending
 * value. The tests cover sign-in and uploads to Drive and Dropbox, a resumed Dropbox upload that
 * has no saved session, and a full Drive account that refuses a clip.
 */
package app.upload2;

import static com.taldevio.services.UploadServiceTest.clip;
import static com.taldevio.services.UploadServiceTest.recordClip;
import static com.taldevio.services.UploadServiceTest.runUntil;
import static com.taldevio.services.UploadServiceTest.uploadCode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import app.util.FileDatabase;
import app.util.FileManager;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.services.UploadService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Uploads to Google Drive and Dropbox (the CloudRail stand-in keeps each account in a folder of this device). */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    private DRApp app;
    private SharedPreferences prefs;
    private String cardPath;

    @Before
    public void setUp() {
        app = (DRApp) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        cardPath = app.getExternalFilesDir(null).getAbsolutePath() + "/Voyager";
        // commit stores the path synchronously, before the service reads it.
        prefs.edit().putString("card_path", cardPath).commit();
        FileManager.ensureFolders(cardPath);
        // the device's cameras, whose profiles the upload service reads
        new com.taldevio.run.CameraDevice().accept(app);
    }

    private void upload(long id, String path, String destination) throws Exception {
        // marked for upload, as the file list's upload action does
        FileDatabase.getInstance(app).setUploadCode(id, 2);
        // The 0 here and the 1 in the resume test tell the service from which part the upload goes
        // on.
        Intent intent = UploadService.buildUploadIntent(app, id, path, "", false, 0, "auto", destination);
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
        // runUntil repeats the check until it holds, and a completed upload must then leave code
        // 0.
        runUntil(() -> uploadCode(app, id) != 2);
        assertEquals(0, uploadCode(app, id));
    }

    private File cloud(String path) {
        // Each account's files live under cloudrail/<service>/ in the app's files directory.
        return new File(app.getFilesDir(), "cloudrail/" + path);
    }

    @Test
    public void clipsAndPhotosGoToDriveAndDropboxAfterSignIn() throws Exception {
        // choosing Google Drive as the clips' destination signs in first; the Dropbox account signs in from its setting
        new CloudManager("google_drive").initAuth("video_upload_dest", "google_drive");
        new CloudManager("dropbox").login();
        // Sign-in finishes asynchronously, and each service stores its token under <service>_auth.
        runUntil(() -> !prefs.getString("google_drive_auth", "").isEmpty() && !prefs.getString("dropbox_auth", "").isEmpty());
        assertEquals("google_drive", prefs.getString("video_upload_dest", ""));

        // a finished clip goes to Drive in three parts of a resumable upload
        String clipName = "20240601121500_48.1_11.5_1000000.mp4";
        // recordClip writes a clip of 1,300,000 bytes and returns its database id; with this size
        // Drive receives the three parts checked below.
        long clipId = recordClip(app, cardPath, clipName, 1300000);
        // With an empty destination the clip goes to Drive, the choice stored under
        // video_upload_dest above.
        upload(clipId, cardPath + "/Videos/" + clipName, "");
        assertArrayEquals(clip(cardPath, clipName), Files.readAllBytes(cloud("google_drive/Voyager/" + clipName).toPath()));
        Cursor row = FileDatabase.getInstance(app).queryCloudFileByFileId(clipId);
        // The cloud-file row counts the parts and bytes sent, and both must cover the whole clip.
        assertEquals(3, row.getInt(row.getColumnIndex("uploadedParts")));
        assertEquals(1300000, row.getLong(row.getColumnIndex("uploadedBytes")));
        row.close();

        // the same clip to Dropbox through an upload session, and a photo in one piece
        upload(clipId, cardPath + "/Videos/" + clipName, "dropbox");
        assertArrayEquals(clip(cardPath, clipName), Files.readAllBytes(cloud("dropbox/" + clipName).toPath()));
        File photo = new File(cardPath + "/Photos", "20240601120000_48.1_11.5_1000000.jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        // The photo row is inserted directly, and its id then drives the upload just as a clip's
        // id does.
        long photoId = FileDatabase.getInstance(app).insertFile(1000000, "640x480", 0, 1, photo.length(), photo.getParent(),
                photo.getName(), "", 1, 2, "", "", "", "519", "0", "0", "0", "0", "");
        upload(photoId, photo.getPath(), "dropbox");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(cloud("dropbox/" + photo.getName()).toPath()));

        // logging out forgets the sign-in
        new CloudManager("dropbox").logout();
        // The null default means this expects logout to leave an empty string; if the key were
        // removed instead, the check would throw.
        runUntil(() -> prefs.getString("dropbox_auth", null).isEmpty());
    }

    @Test
    public void aResumedDropboxUploadWithoutItsSessionSendsTheEarlierPartsAgain() throws Exception {
        new CloudManager("dropbox").login();
        runUntil(() -> !prefs.getString("dropbox_auth", "").isEmpty());
        String clipName = "20240601121500_48.1_11.5_1000000.mp4";
        long clipId = recordClip(app, cardPath, clipName, 1300000);
        FileDatabase.getInstance(app).setUploadCode(clipId, 2);

        // the upload check resumes after part 1, and no session was kept for it
        Intent intent = UploadService.buildUploadIntent(app, clipId, cardPath + "/Videos/" + clipName, "", false, 1, "resume", "dropbox");
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
        runUntil(() -> uploadCode(app, clipId) != 2);

        // Success without a saved session, together with the byte comparison, shows that the whole
        // clip reached the account.
        assertEquals(0, uploadCode(app, clipId));
        assertArrayEquals(clip(cardPath, clipName), Files.readAllBytes(cloud("dropbox/" + clipName).toPath()));
    }

    @Test
    public void fullDriveRefusesTheClipWithAnAlert() throws Exception {
        new CloudManager("google_drive").login();
        runUntil(() -> !prefs.getString("google_drive_auth", "").isEmpty());
        // the account's 2 GiB are taken
        try (RandomAccessFile taken = new RandomAccessFile(cloud("google_drive/backup.zip"), "rw")) {
            // setLength extends the file to 2 GiB without the test writing the data, so the
            // 600,000-byte clip does not fit.
            taken.setLength(2L * 1024 * 1024 * 1024);
        }
        String clipName = "20240601121500_48.1_11.5_1000000.mp4";
        long clipId = recordClip(app, cardPath, clipName, 600000);
        FileDatabase.getInstance(app).setUploadCode(clipId, 2);
        Intent intent = UploadService.buildUploadIntent(app, clipId, cardPath + "/Videos/" + clipName, "", false, 0, "auto", "google_drive");
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();

        // The service stops itself after the refusal; -1 then marks the failed upload, and the
        // latest alert carries the no-space message.
        runUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(-1, uploadCode(app, clipId));
        assertEquals(app.getString(R.string.Upload_space_no), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No part of the clip is left in the account.
        assertFalse(cloud("google_drive/Voyager/" + clipName).exists());
    }
}
