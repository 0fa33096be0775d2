/*
 * Wraps PhotoView.setMapType(4) in a Runnable, so the switch happens whenever the runnable runs.
 */
package com.taldevio.activities;

class PhotoViewTask4 implements Runnable {

    final PhotoView photoView;

    PhotoViewTask4(final PhotoView photoView) { this.photoView = photoView; }

    @Override
    public void run() { photoView.setMapType(4); }
}
