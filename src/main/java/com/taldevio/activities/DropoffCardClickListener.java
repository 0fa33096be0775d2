package com.taldevio.activities;

import android.view.View;

import app.util.GeoUtil;

/**
 * Opens navigation to the shown address, passing the app's current heading and accuracy.
 */
class DropoffCardClickListener implements View.OnClickListener {
	final DropoffActivity activity;
	
	DropoffCardClickListener(DropoffActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		GeoUtil.openNavigation(activity, activity.app.heading, activity.app.accuracy, activity.address);
	}
}
