/*
 * Wraps PhotoView.setMapType(2) in a Runnable, so the switch happens whenever the runnable runs.
 */
package com.taldevio.activities;

class PhotoViewTask2 implements Runnable {

    final PhotoView photoView;

    PhotoViewTask2(final PhotoView photoView) { this.photoView = photoView; }

    @Override
    public void run() { photoView.setMapType(2); }
}
