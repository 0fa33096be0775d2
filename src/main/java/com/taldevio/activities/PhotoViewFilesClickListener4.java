/*
 * Asks PhotoView to load neighbor 4 in the fixed mode files_all, whatever viewMode is current;
 * PhotoViewFilesDialog's left swipe makes the same call.
 */
package com.taldevio.activities;

import android.view.View;

class PhotoViewFilesClickListener4 implements View.OnClickListener {

    final PhotoView photoView;

    PhotoViewFilesClickListener4(final PhotoView photoView) { this.photoView = photoView; }

    @Override
    public void onClick(final View v) { photoView.loadNeighbor(4, "files_all"); }
}
