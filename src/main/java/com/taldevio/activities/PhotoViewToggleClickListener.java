/*
 * Flips PhotoView's controls on each tap: a hidden toolbar calls showControls and a visible one is
 * hidden, so toolbar visibility alone picks the branch.
 */
package com.taldevio.activities;

import android.view.View;

class PhotoViewToggleClickListener implements View.OnClickListener {

    final PhotoView photoView;

    PhotoViewToggleClickListener(final PhotoView photoView) { this.photoView = photoView; }

    @Override
    public void onClick(final View v) {
        if (!photoView.toolbar.isShown()) {
            photoView.showControls();
        } else {
            photoView.hideToolbar();
        }
    }
}
