/*
 * Handles a right swipe on the Voyager activity by sliding out the job hint text. It opens the
 * drop-off screen if driver_in_job is set, or the pickup screen otherwise, and uses the
 * left-to-right transition animations.
 */
package com.taldevio.activities;

import android.content.Context;
import android.content.Intent;

import com.taldevio.lib.R;
import com.taldevio.util.ui.SwipeListener;
import com.taldevio.util.ui.ViewAnimator;

class DriverJobNavigator extends SwipeListener {
	final Voyager voyager;
	DriverJobNavigator(Voyager v_, Context context_, boolean swipeEnabled_) {
		super( context_, swipeEnabled_);
		voyager = v_;
	}
	@Override
	public boolean onSwipeRight() {
		ViewAnimator.slideOutRight(voyager, voyager.jobSwipeText, false);
		if (voyager.preferences.getBoolean("driver_in_job", false)) {
			voyager.startActivity( new Intent(voyager, DropoffActivity.class ) );	
		} else {
			voyager.startActivity( new Intent(voyager, DriverPickupActivity.class ) );	
		}
		voyager.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		return true;
	}
}
