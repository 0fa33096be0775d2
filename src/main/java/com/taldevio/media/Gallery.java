/*
 * Shows a thumbnail grid of the recordings that FileDatabase returns for the folder prefix given
 * in the launch intent, and opens a viewer on tap. onCreate builds the grid and adapter once, and
 * onResume refills four parallel lists from a cursor and tells the adapter to redraw. getView,
 * onItemClick and isPhoto all read those lists by the same grid position. A file counts as a photo
 * only by its jpg extension, and everything else is treated as a video.
 */
package com.taldevio.media;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.taldevio.activities.PhotoView;
import com.taldevio.activities.VideoPlay;
import com.taldevio.lib.StringResources;
import com.taldevio.util.ui.ThumbnailHelper;

import java.util.ArrayList;
import java.util.List;

import app.util.FileDatabase;
import app.util.FileManager;

/**
 * The photos and videos recorded under the folder of the "extra_path" extra, as a grid of
 * thumbnails. A tap opens the item in the app's viewer: photos in PhotoView, videos in VideoPlay.
 */
public class Gallery extends Activity implements AdapterView.OnItemClickListener {

    /**
     * These four lists are parallel: index i of each describes the same cursor row, so they must
     * be cleared and filled together, and getCount takes its size from fileIds alone.
     */
    private final List<Long> fileIds = new ArrayList<Long>();
    private final List<String> filePaths = new ArrayList<String>();
    private final List<String> fileNames = new ArrayList<String>();
    private final List<String> mediaUris = new ArrayList<String>();
    /**
     * When this is absent, onCreate finishes before the adapter exists, and finishing inside
     * onCreate skips onResume, which needs both.
     */
    private String path;
    private ThumbAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("extra_path");
        if (path == null) {
            finish();
            return;
        }
        setTitle(StringResources.Gallery);

        // Converts 96 dp to pixels, so a density of 2.0 gives 192 px; this is used as the minimum
        // column width and as every cell's height.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        GridView grid = new GridView(this);
        grid.setColumnWidth(size);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setHorizontalSpacing(4);
        grid.setVerticalSpacing(4);
        adapter = new ThumbAdapter(size);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    /** Reads the folder's recordings again, so files deleted in a viewer leave the grid. */
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps repeated resumes from appending duplicate rows.
        fileIds.clear();
        filePaths.clear();
        fileNames.clear();
        mediaUris.clear();
        // A null cursor leaves all lists empty, so the grid shows nothing.
        Cursor c = FileDatabase.getInstance(this).queryByPathPrefix(path);
        if (c != null) {
            while (c.moveToNext()) {
                fileIds.add(c.getLong(c.getColumnIndex("fileId")));
                filePaths.add(c.getString(c.getColumnIndex("filePath")));
                fileNames.add(c.getString(c.getColumnIndex("fileName")));
                mediaUris.add(c.getString(c.getColumnIndex("mediaUri")));
            }
            c.close();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // PhotoView is given the database id, while VideoPlay is given only the bare file name,
        // without its folder.
        if (isPhoto(position)) {
            intent = new Intent(this, PhotoView.class);
            intent.putExtra("file_id", fileIds.get(position).longValue());
        } else {
            intent = new Intent(this, VideoPlay.class);
            intent.putExtra("file_name", fileNames.get(position));
        }
        startActivity(intent);
    }

    private boolean isPhoto(int position) {
        // Only the exact lowercase extension jpg matches here.
        return FileManager.getExtension(fileNames.get(position)).equals("jpg");
    }

    private class ThumbAdapter extends BaseAdapter {
        private final int size;

        ThumbAdapter(int size) {
            this.size = size;
        }

        @Override
        public int getCount() {
            return fileIds.size();
        }

        @Override
        public Object getItem(int position) {
            return fileNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return fileIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is an ImageView that this adapter created earlier, so only new views
            // need their layout, crop and background set.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(Gallery.this);
                image.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(Color.DKGRAY);
            }
            // A video's thumbnail is the .jpg beside it, as in the files list.
            String thumbPath = "";
            if (!isPhoto(position)) {
                // For example, folder /rec and file clip.mp4 give /rec/clip.mp4, and the replace
                // below turns that into /rec/clip.jpg.
                String fileName = filePaths.get(position) + "/" + fileNames.get(position);
                String extension = FileManager.getExtension(fileName);
                thumbPath = fileName.replace("." + extension, ".jpg");
            }
            // Photos pass no sibling path and rely on the media URI alone.
            Bitmap bmp = ThumbnailHelper.loadThumbnail(Gallery.this, mediaUris.get(position), thumbPath);
            image.setImageBitmap(bmp);
            return image;
        }
    }
}
