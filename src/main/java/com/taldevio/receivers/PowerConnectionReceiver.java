/*
 * On a power-connected broadcast, starts the app through the main activity, unless it is already
 * running or auto-start on power is turned off.
 */
package com.taldevio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppUtil;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;

public class PowerConnectionReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
    
		Thread mainThread = Voyager.mainThread;
		// A live Voyager.mainThread counts as the app already running, and nothing else is done.
		if (mainThread != null && mainThread.isAlive()) {
			AppUtil.log("PowerConnectionReceiver: app already running");
			return ;
        }

		
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
		String autoStartPower = sprefs.getString("auto_start_power", Voyager.autoStartPowerDefault);
		// Any value other than exactly "no", the default included, triggers the launch with
		// ACTION_POWER_CONNECTED as the action.
		if (! autoStartPower.equals("no")) {
			DRApp.returnToMainActivity(Intent.ACTION_POWER_CONNECTED);
		}
	
	}
}
