package com.taldevio.activities;

/**
 * Ad listener for PhotoView. Its e() override clears the current photo.
 */
class PhotoViewAdListener extends com.google.android.gms.ads.a_2 {
	private final PhotoView view;
	
	PhotoViewAdListener(PhotoView view) {
		this.view = view;
	}

	@Override
    public void e() {
		view.clearPhoto();
    }		
}
