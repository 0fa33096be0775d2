/*
 * Places the Recordings fixture, then opens FileInfo for Recordings.CLIP with the upload extra
 * set. The upload row must show "No (login failed)" and the button must read "Upload again", with
 * both the upload and overlay rows visible.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldevio.lib.ViewIds;
import com.taldevio.run.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileInfoTest {

    @Test
    public void uploadModeShowsTheRefusalAndOffersToUploadAgain() {
        new Recordings().accept(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileInfo.class)
                .putExtra("filename", Recordings.CLIP).putExtra("upload", true);
        // setup() runs create, start and resume, so the views are filled before the asserts read
        // them.
        FileInfo info = Robolectric.buildActivity(FileInfo.class, intent).setup().get();

        assertEquals("No (login failed)", ((TextView) info.findViewById(ViewIds.upload)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(ViewIds.upload_row).getVisibility());
        assertEquals("Upload again", ((Button) info.findViewById(ViewIds.btn_upload)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(ViewIds.ovrl_row).getVisibility());
    }
}
