/*
 * Responds to each tap by calling displayPhoto on the PhotoView it was built with.
 */
package com.taldevio.activities;

import android.view.View;

class PhotoViewCloseAdClickListener implements View.OnClickListener {
	final PhotoView photoView;
	
	PhotoViewCloseAdClickListener(PhotoView photoView)
	{
		this.photoView=photoView;
	}
	
	@Override
	public void onClick(View view) {
		photoView.displayPhoto();
	}

}
