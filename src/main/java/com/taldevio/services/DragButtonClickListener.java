/*
 * A tap on the drag handle that did not turn into a move brings the main activity back with
 * ACTION_MAIN.
 */
package com.taldevio.services;

import android.content.Intent;
import android.view.View;

import com.taldevio.lib.DRApp;

class DragButtonClickListener implements View.OnClickListener {

	final OverlayBuilder overlay;

	DragButtonClickListener(OverlayBuilder overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View arg0) {
		DRApp.returnToMainActivity(Intent.ACTION_MAIN);
	}

}
