/*
 * Plays the companion app's part against SendService. A recording row with three track samples is
 * inserted, and an export request (request 1) is sent with a Messenger for the reply. The test
 * waits for the reply, then reads the text files written under card/Conversions. A second service
 * receives request 5 with an input folder, which must end up in the dro_input_path preference.
 */
package com.taldevio.v.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import app.util.FileDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The companion app's requests: the track of a recording exported as text files, and its input folder. */
@RunWith(RobolectricTestRunner.class)
public class SendServiceTest {

    @Test
    public void exportsTheTrackOfARecordingAndStoresTheInputPath() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        File card = new File(app.getFilesDir(), "card");
        prefs.edit().putString("card_path", card.getPath()).commit();
        // Track values are strings separated by semicolons, one per sample. Latitudes 51.5, 51.6
        // and 0 give three samples, matching the three lines of the lat file below.
        FileDatabase.getInstance(app).insertFile(1, "1280x720", 2, 2, 1000, card.getPath(), "20170915233000_1.mp4", "", 1, 0,
                "51.5;51.6;0", "2.2;2.3;0", "10;20;-", "5;6;-", "", "", "", "", "");
        List<Message> replies = new ArrayList<>();
        // Message.obtain(m) stores a copy, because the handler's message is recycled after
        // dispatch and its data would be lost.
        Messenger companion = new Messenger(new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m))));

        Intent export = new Intent().putExtra("messenger", companion).putExtra("request", 1)
                .putExtra("file_name", "20170915233000_1.mp4").putExtra("date_format", "yyyy-MM-dd")
                .putExtra("units", "m").putExtra("decimal_mark", ",");
        Robolectric.buildService(SendService.class, export).create().startCommand(0, 1);
        // Polls for up to 500 rounds of 10 ms, pumping the main looper, until the service's reply
        // arrives.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(replies.get(0).getData().getBoolean("info_result"));
        File conversions = new File(card, "Conversions");
        // The decimal mark "," turns 51.5 into "51,5". The third sample, 0, is expected to be
        // written as "-".
        assertEquals("Lat: 51,5\nLat: 51,6\nLat: -\n", new String(Files.readAllBytes(new File(conversions, "20170915233000_1_lat.txt").toPath())));
        // The third line of the time file is two seconds after the 23:30:00 in the file name,
        // formatted with the requested yyyy-MM-dd pattern.
        assertEquals("2017-09-15 23:30:02", Files.readAllLines(new File(conversions, "20170915233000_1_time.txt").toPath()).get(2));

        Intent inputPath = new Intent().putExtra("request", 5).putExtra("input_path", card.getPath());
        Robolectric.buildService(SendService.class, inputPath).create().startCommand(0, 2);
        // Asserted right after startCommand without pumping the looper, so the path is stored
        // while the command is handled.
        assertEquals(card.getPath(), prefs.getString("dro_input_path", ""));
    }
}
