/*
 * Click handler that calls moveCamera(true) on the PhotoView, whichever view was clicked.
 */
package com.taldevio.activities;

import android.view.View;

class PhotoViewClickListener implements View.OnClickListener {
	final PhotoView view;	
	
	PhotoViewClickListener(PhotoView view) {
		this.view = view;
	}
	
	@Override
	public void onClick(View v) {
		view.moveCamera(true);                    
	}
}
