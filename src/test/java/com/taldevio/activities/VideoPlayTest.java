/*
 * Checks that the playback screen keeps its text overlays in step with the recorded track. A clip
 * prepared by Recordings is opened and main-looper time is advanced, then the speed,
 * position-in-clip and latitude views are read.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.taldevio.lib.R;
import com.taldevio.run.Recordings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    @Test
    public void overlaysFollowTheTrackSecondBySecond() {
        // Runs the Recordings setup on the application before the screen is built, since the
        // intent below names Recordings.CLIP.
        new Recordings().accept(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlay.class).putExtra("file_name", Recordings.CLIP);
        VideoPlay play = Robolectric.buildActivity(VideoPlay.class, intent).setup().get();
        // Advancing 3500 ms puts playback inside its fourth second, so the position text shows
        // 00:03 (whole seconds) out of 00:10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        assertEquals("38 km/h", ((TextView) play.findViewById(R.id.speed_text)).getText().toString());
        assertEquals("00:03 / 00:10", ((TextView) play.findViewById(R.id.right_title)).getText().toString());
        assertEquals("Lat: 48.13772", ((TextView) play.findViewById(R.id.lat_text)).getText().toString());
    }
}
