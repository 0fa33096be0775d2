package com.taldevio.activities;

import android.view.View;

import app.util.GeoUtil;

/**
 * Opens navigation to the shown address, passing the app's current latitude and longitude.
 */
class DropoffCardClickListener implements View.OnClickListener {
	final DropoffActivity activity;
	
	DropoffCardClickListener(DropoffActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		GeoUtil.openMap(activity, activity.app.latitude, activity.app.longitude, activity.address);
	}
}
