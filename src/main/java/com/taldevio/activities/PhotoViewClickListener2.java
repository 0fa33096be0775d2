package com.taldevio.activities;

import android.view.View;

/**
 * Any click shows the current photo again.
 */
class PhotoViewClickListener2 implements View.OnClickListener {
	final PhotoView photoView;
	
	PhotoViewClickListener2(PhotoView photoView)
	{
		this.photoView=photoView;
	}
	
	@Override
	public void onClick(View view) {
		photoView.displayPhoto();
	}

}
