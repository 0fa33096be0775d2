package com.taldevio.activities;

/**
 * Ad listener for PhotoView. Its onAdLoaded() override clears the current photo.
 */
class PhotoViewAdListener extends com.google.android.gms.ads.AdListener {
	private final PhotoView view;
	
	PhotoViewAdListener(PhotoView view) {
		this.view = view;
	}

	@Override
    public void onAdLoaded() {
		view.clearPhoto();
    }		
}
