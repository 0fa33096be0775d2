/*
 * A long press on the video button opens the main activity with ACTION_MAIN, and returning true
 * keeps the video toggle from also firing.
 */
package com.taldevio.services;

import android.content.Intent;
import android.view.View;

import com.taldevio.lib.DRApp;

class VideoLongClickListener implements View.OnLongClickListener {

	final OverlayBuilder overlay;

	VideoLongClickListener(OverlayBuilder overlay) {
		this.overlay = overlay;
	}

	@Override
	public boolean onLongClick(View arg0) {
		DRApp.returnToMainActivity(Intent.ACTION_MAIN);
		return true;
	}

}
