/*
 * Cancels a countdown by clearing the pause flag and the battery, power and overheat flags shown
 * on the Voyager activity, then calling stopWarning.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

import app.util.AppUtil;

class CountdownCancelListener implements DialogInterface.OnClickListener 	{
	final Voyager voyager;
	
	CountdownCancelListener(Voyager voyager)
	{
		this.voyager=voyager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtil.log("countdown cancelled");
		voyager.isRecordingPaused = false;
		voyager.batteryAlarm = false;
		voyager.isPowerWarned = false;
		voyager.isOverheatPause = false;
		voyager.isOverheatStop = false;
		voyager.isBatteryAutoStop = false;
		voyager.isPowerAutoStop = false;
		voyager.stopWarning();
		return;
	}
}
