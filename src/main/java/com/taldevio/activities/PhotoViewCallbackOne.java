/*
 * Runnable that sets the PhotoView's map type to 1 when run.
 */
package com.taldevio.activities;

class PhotoViewCallbackOne implements Runnable {
	private final PhotoView view;
	
	PhotoViewCallbackOne(PhotoView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.setMapType(1);
	}
}
