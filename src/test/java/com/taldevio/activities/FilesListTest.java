/*
 * Exercises FilesList over the files that Recordings places on the storage card. Before each test,
 * place() puts the fixture down; open() starts the list and waits until its adapter exists,
 * because the list fills only after its background sync. The tests check the three folder groups
 * and the empty view for a view mode with no matches. They also check that a confirmed delete
 * removes a photo from storage, from the database and from its folder's count.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.taldevio.lib.ViewIds;
import com.taldevio.run.Recordings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.FileDatabase;

@RunWith(RobolectricTestRunner.class)
public class FilesListTest {

    private Recordings rec;

    @Before
    public void place() {
        rec = new Recordings();
        rec.accept(RuntimeEnvironment.getApplication());
    }

    /** The list first syncs the database with the storage on its own thread. */
    private static FilesList open(String viewMode) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilesList.class);
        if (viewMode != null) intent.putExtra("view_mode", viewMode);
        FilesList list = Robolectric.buildActivity(FilesList.class, intent).setup().get();
        // Up to 250 rounds of 20 ms, about five seconds, each idling the main looper so a result
        // posted back from the sync thread can set adapter; on timeout the list is returned with
        // adapter still null.
        for (int i = 0; i < 250 && list.adapter == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void listsRecordingsByFolder() throws Exception {
        FilesList list = open(null);

        assertEquals(3, list.adapter.getGroupCount());
        assertEquals("Protected videos", list.adapter.getGroup(0));
        assertEquals("Photos", list.adapter.getGroup(2));
    }

    @Test
    public void viewModeWithoutMatchesShowsTheEmptyView() throws Exception {
        FilesList list = open("files_bm_video");

        assertEquals(0, list.adapter.getGroupCount());
        assertEquals(View.VISIBLE, list.findViewById(ViewIds.empty_layout).getVisibility());
    }

    @Test
    public void confirmedDeleteRemovesFileAndRow() throws Exception {
        FilesList list = open(null);
        list.listView.expandGroup(2);
        // DeleteFileListener acts on the entry these fields point at, here child 1 of group 2, the
        // Photos folder, which is PHOTO_1 as the asserts below show.
        list.groupPos = 2;
        list.childPos = 1;

        new DeleteFileListener(list).onClick(null, 0);

        assertFalse(new File(rec.cardPath + "/Photos/" + Recordings.PHOTO_1).exists());
        assertEquals(0, FileDatabase.getInstance(list).queryFile(rec.photo1).getCount());
        assertEquals(1, list.folders.get(2).fileCount);
    }
}
