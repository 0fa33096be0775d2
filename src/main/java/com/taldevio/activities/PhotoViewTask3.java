/*
 * Wraps PhotoView.setMapType(3) in a Runnable, so the switch happens whenever the runnable runs.
 */
package com.taldevio.activities;

class PhotoViewTask3 implements Runnable {

    final PhotoView photoView;

    PhotoViewTask3(final PhotoView photoView) { this.photoView = photoView; }

    @Override
    public void run() { photoView.setMapType(3); }
}
