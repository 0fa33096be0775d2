/*
 * Asks PhotoView to load neighbor 2 in the fixed mode files_all, whatever viewMode is current;
 * PhotoViewFilesDialog's right swipe makes the same call.
 */
package com.taldevio.activities;

import android.view.View;

class PhotoViewFilesClickListener2 implements View.OnClickListener {

    final PhotoView photoView;

    PhotoViewFilesClickListener2(final PhotoView photoView) { this.photoView = photoView; }

    @Override
    public void onClick(final View v) { photoView.loadNeighbor(2, "files_all"); }
}
