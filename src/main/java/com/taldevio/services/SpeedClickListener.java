/*
 * A tap on the speed button brings the main activity back with ACTION_MAIN.
 */
package com.taldevio.services;

import android.content.Intent;
import android.view.View;

import com.taldevio.lib.DRApp;

class SpeedClickListener implements View.OnClickListener {

	final OverlayBuilder overlay;

	SpeedClickListener(OverlayBuilder overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View arg0) {
		DRApp.returnToMainActivity(Intent.ACTION_MAIN);
	}

}
