/*
 * Runs under Robolectric to check that a Google Drive upload cut off by leaving Wi-Fi is finished
 * later by the periodic upload check. The test works through default shared preferences, the
 * shadowed ConnectivityManager (switchNetwork), the file database row read by uploadedParts, and
 * the work spec that WorkManager stores. The steps must run in order: set preferences, Wi-Fi and
 * battery, await the Drive sign-in, start the service, switch to mobile data after two parts,
 * inspect the check, return to Wi-Fi, run the resumed service, then compare the stored file with
 * the clip.
 */
package com.taldevio.work;

import static com.taldevio.services.UploadServiceTest.clip;
import static com.taldevio.services.UploadServiceTest.recordClip;
import static com.taldevio.services.UploadServiceTest.runUntil;
import static com.taldevio.services.UploadServiceTest.uploadCode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import app.upload2.CloudManager;
import app.util.FileDatabase;
import app.util.FileManager;

import com.taldevio.lib.DRApp;
import com.taldevio.services.UploadService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The periodic upload check: a Drive upload cut off by the network goes on where it stopped. */
@RunWith(RobolectricTestRunner.class)
public class UploadWorkerTest {

    /** The device's part: the active network changes and the system tells the network callbacks. */
    private static void switchNetwork(ConnectivityManager cm, int type) {
        // Replacing the active network info makes getActiveNetwork and getNetworkCapabilities
        // below report the new type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Each registered callback is told by hand, as the system would, so code listening for
        // capability changes sees the switch.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps);
        }
    }

    private static int uploadedParts(Context context, long fileId) {
        Cursor row = FileDatabase.getInstance(context).queryCloudFileByFileId(fileId);
        // No cloud-file row yet counts as zero parts, so runUntil can poll before the upload has
        // written anything.
        int parts = row.getCount() == 0 ? 0 : row.getInt(row.getColumnIndex("uploadedParts"));
        row.close();
        return parts;
    }

    @Test
    public void uploadCutOffByTheNetworkIsResumedByTheCheck() throws Exception {
        DRApp app = (DRApp) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String cardPath = app.getExternalFilesDir(null).getAbsolutePath() + "/Voyager";
        // Both upload networks are Wi-Fi, which is why the later switch to mobile data makes the
        // service stop itself.
        prefs.edit().putString("card_path", cardPath)
                .putString("video_upload_network", "wifi").putString("photo_upload_network", "wifi").commit();
        FileManager.ensureFolders(cardPath);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        switchNetwork(cm, ConnectivityManager.TYPE_WIFI);
        // The sticky broadcast reports 80 of 100, discharging, so the battery is not low when that
        // constraint is checked.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        new CloudManager("google_drive").initAuth("video_upload_dest", "google_drive");
        runUntil(() -> !prefs.getString("google_drive_auth", "").isEmpty());

        // a finished clip goes up on Wi-Fi; after two of its three parts the phone is on mobile data
        String name = "20240601121500_48.1_11.5_1000000.mp4";
        long id = recordClip(app, cardPath, name, 1300000);
        Intent intent = UploadService.buildUploadIntent(app, id, cardPath + "/Videos/" + name, "", false, 0, "auto", "");
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
        // Switching only after two parts are recorded puts the cut between the second and third
        // part, which the resume intent must then report.
        runUntil(() -> uploadedParts(app, id) == 2);
        switchNetwork(cm, ConnectivityManager.TYPE_MOBILE);
        runUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        // the system ends a service that stopped itself
        service.destroy();
        // The cut-off clip's upload code is 8 here; the resumed run later waits for it to leave 8
        // and expects 0.
        assertEquals(8, uploadCode(app, id));

        // the check runs every 15 minutes on an unmetered network with the battery not low
        List<WorkInfo> checks = WorkManager.getInstance(app).getWorkInfosForUniqueWork("WORK_UPLOAD_CHECK").get();
        assertEquals(1, checks.size());
        assertTrue(checks.get(0).getTags().contains("TAG_UPLOAD_CHECK"));
        String workId = checks.get(0).getId().toString();
        // The DAO is queried on another thread because Room refuses database queries on the main
        // thread unless told otherwise.
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(
                () -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(workId)).get();
        assertEquals(TimeUnit.MINUTES.toMillis(15), spec.intervalDuration);
        assertEquals(NetworkType.UNMETERED, spec.constraints.getRequiredNetworkType());
        assertTrue(spec.constraints.requiresBatteryNotLow());

        // back on Wi-Fi the check starts the upload service, which sends the third part into the same session
        switchNetwork(cm, ConnectivityManager.TYPE_WIFI);
        // Robolectric records services started by the check without running them, so the test
        // takes the recorded intent and builds the service itself.
        runUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(2, resume.getIntExtra("uploaded_parts", 0));
        Robolectric.buildService(UploadService.class, resume).create().startCommand(0, 1);
        runUntil(() -> uploadCode(app, id) != 8);
        assertEquals(0, uploadCode(app, id));
        assertArrayEquals(clip(cardPath, name), Files.readAllBytes(new File(app.getFilesDir(), "cloudrail/google_drive/Voyager/" + name).toPath()));
        // the service's notifications have their channel, with no screen of the app open
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("NOTIF_CHANNEL_UPLOAD"));
        // nothing left to upload: the check is called off
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("WORK_UPLOAD_CHECK").get().get(0).getState());
    }
}
