/*
 * Asks PhotoView to load neighbor 3, using the viewMode read at tap time rather than when the
 * listener was built.
 */
package com.taldevio.activities;

import android.view.View;

class PhotoViewClickListener3 implements View.OnClickListener {

    final PhotoView photoView;

    PhotoViewClickListener3(final PhotoView photoView) { this.photoView = photoView; }

    @Override
    public void onClick(final View v) { photoView.loadNeighbor(3, photoView.viewMode); }
}
