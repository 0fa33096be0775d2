/*
 * Maps swipes to PhotoView neighbor loads in files_all mode: a left swipe loads 4 and a right
 * swipe loads 2, the same calls PhotoViewFilesClickListener4 and PhotoViewFilesClickListener2
 * make. Both handlers return true.
 */
package com.taldevio.activities;

import android.content.Context;

import com.taldevio.util.ui.SwipeListener;

class PhotoViewFilesDialog extends SwipeListener {

    final PhotoView photoView;

    PhotoViewFilesDialog(final PhotoView photoView, final Context context, final boolean vibrate) {
        super(context, vibrate);
        this.photoView = photoView;
    }

    @Override
    public boolean onSwipeLeft() {
        photoView.loadNeighbor(4, "files_all");
        return true;
    }

    @Override
    public boolean onSwipeRight() {
        photoView.loadNeighbor(2, "files_all");
        return true;
    }

} // PhotoViewFilesDialog
