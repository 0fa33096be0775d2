/*
 * Holds the PhotoView it was built with and forwards each tap, along with the tapped view itself,
 * to that activity.
 */
package com.taldevio.activities;

import android.view.View;

/**
 * Hands the clicked view to showMapTypePopup.
 */
class PhotoViewItemClickListener implements View.OnClickListener {
	final PhotoView photoView;
	
	PhotoViewItemClickListener(PhotoView photoView)
	{
		this.photoView=photoView;
	}
	
	@Override
	public void onClick(View view) {
		photoView.showMapTypePopup(view);
	}

}
