/*
 * Drives recording on Voyager through its video button under Robolectric and checks how a
 * recording is cut into clips, stored and stopped. CameraDevice stands in for the cameras, sensors
 * and storage. Its once-a-second task appends frames to the recorder's output file, so a closed
 * clip is never empty. Each clip must leave a database row and a media-scanner entry, plus a .srt
 * beside it when ovrl_subtitles is on. A second test checks that, with no camera set up, the
 * activity finishes during onCreate.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.taldevio.lib.R;
import com.taldevio.run.CameraDevice;
import com.taldevio.run.DeviceServices;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Recording on the camera screen: the video button starts it, clips are split at video_length, the button stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.JpegCamera.class, CameraDevice.Phone.class, DeviceServices.class, DeviceServices.SelfStop.class,
        CameraDevice.Satellites.class }, instrumentedPackages = { "app", "com.taldevio" })
public class VoyagerRecordTest {

    @Test
    public void clipsAreSplitAtVideoLengthAndKeptWithRowAndSubtitles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new CameraDevice().accept(app);
        // video_length is a string of seconds; ovrl_subtitles asks for a subtitle file next to
        // each clip.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("video_length", "10").putBoolean("ovrl_subtitles", true).commit();
        Voyager voyager = Robolectric.buildActivity(Voyager.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Recording starts on the click itself, with no focus step, so inVideo is true before any
        // idling.
        voyager.findViewById(R.id.video_layout).performClick();
        assertTrue(voyager.drApp.runState.inVideo);

        // the clip is closed at 10 s and the next one started
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Recording is still running after the split: the next clip started at once.
        assertTrue(voyager.drApp.runState.inVideo);
        Cursor row = voyager.drApp.database.queryFile(1);
        // Row 1 is the first clip, with fileType 3 and a length of 10, which is video_length, even
        // though 11 s went by.
        assertEquals(3, row.getInt(row.getColumnIndex("fileType")));
        assertEquals(10, row.getInt(row.getColumnIndex("length")));
        File clip = new File(row.getString(row.getColumnIndex("filePath")), row.getString(row.getColumnIndex("fileName")));
        row.close();
        // The file is non-empty because CameraDevice writes 16 KB of frames each second to the
        // output path while the recorder records.
        assertTrue(clip.length() > 0);
        // The closed clip must have been handed to the media scanner under the same path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip.getPath()));
        File subtitles = new File(clip.getPath().replace(".mp4", ".srt"));
        // The .srt can appear later than the clip, so the test polls in real time, up to 50 tries
        // 20 ms apart (about 1 s), before it asserts.
        for (int i = 0; i < 50 && !subtitles.exists(); i++) Thread.sleep(20);
        assertTrue(subtitles.exists());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the finished clip counts in the totals; the clip being recorded now is not
        // included.
        assertEquals("Photos: 0, Videos: 1", ((TextView) voyager.findViewById(R.id.totals_text)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A second click on the same button stops recording, 3 s into the second clip, which is
        // then closed and stored.
        voyager.findViewById(R.id.video_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(voyager.drApp.runState.inVideo);
        // Two clip rows: the 10 s split and the shorter clip stopped by hand.
        assertEquals(2, voyager.drApp.database.countFiles(3));
    }

    @Test
    public void withoutACameraTheScreenCloses() {
        // finishing in onCreate, the screen goes no further (as on a device)
        Voyager voyager = Robolectric.buildActivity(Voyager.class).create().get();
        // No CameraDevice.accept ran, so no camera is registered; only create() is driven, and
        // isFinishing shows that the screen gave up.
        assertTrue(voyager.isFinishing());
    }
}
