/*
 * Opens Gallery on the folder that Recordings prepares and checks two things: that the grid lists
 * four entries, and that clicking the entry equal to Recordings.PHOTO_1 starts PhotoView with that
 * photo's id as file_id. rec.accept runs first, and only afterwards are cardPath and photo1 read
 * for the intent and the last assertion.
 */
package com.taldevio.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.taldevio.activities.PhotoView;
import com.taldevio.run.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void showsTheFoldersRecordingsAndOpensAPhotoInTheViewer() {
        Recordings rec = new Recordings();
        rec.accept(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery.class).putExtra("extra_path", rec.cardPath);
        Gallery gallery = Robolectric.buildActivity(Gallery.class, intent).setup().get();
        // The grid is taken as the first child of the content frame, so Gallery has to set the
        // grid itself as its content view.
        GridView grid = (GridView) ((android.view.ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals(4, grid.getAdapter().getCount());

        int photo = -1;
        // The photo is found by value rather than by position; photo stays -1 if no entry matches.
        for (int i = 0; i < 4; i++) if (grid.getAdapter().getItem(i).equals(Recordings.PHOTO_1)) photo = i;
        grid.performItemClick(null, photo, grid.getAdapter().getItemId(photo));

        // In the test the click opens no screen; Robolectric records the started intent so it can
        // be inspected.
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoView.class.getName(), started.getComponent().getClassName());
        assertEquals(rec.photo1, started.getLongExtra("file_id", 0));
    }
}
