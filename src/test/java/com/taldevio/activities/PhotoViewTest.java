package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.taldevio.lib.ViewIds;
import com.taldevio.run.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    @Test
    public void showsPhotoPositionAndStepsToThePreviousOne() {
        Recordings rec = new Recordings();
        rec.accept(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoView.class).putExtra("file_id", rec.photo2);
        PhotoView view = Robolectric.buildActivity(PhotoView.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lat: 48.14001", ((TextView) view.findViewById(ViewIds.lat_text)).getText().toString());

        view.findViewById(ViewIds.clickarea_left_top).performClick();

        assertEquals("Lat: 48.13743", ((TextView) view.findViewById(ViewIds.lat_text)).getText().toString());
        assertEquals("519 m", ((TextView) view.findViewById(ViewIds.elev_text)).getText().toString());
    }
}
