/*
 * Reacts to docking UI-mode broadcasts by stopping the app when the user leaves car or desk mode.
 */
package com.taldevio.receivers;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppUtil;

import com.taldevio.activities.Voyager;

public class DockReceiver extends BroadcastReceiver {

	
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
        AppUtil.logPlain("dockReceiver: " + action);
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Acts only on leaving car or desk mode, and only when auto_dock is on. Its default comes
		// from Voyager.autoDockDefault.
		boolean autoDock = sprefs.getBoolean("auto_dock", Voyager.autoDockDefault);
        if ((UiModeManager.ACTION_EXIT_CAR_MODE.equals(action)  
        		|| UiModeManager.ACTION_EXIT_DESK_MODE.equals(action))) {   
        	if (autoDock) {
        		// Sent with Context.sendBroadcast as a regular broadcast, unlike the stop paths in
        		// the other receivers, which go through LocalBroadcastManager or the main
        		// activity.
        		context.sendBroadcast(new Intent("com.taldevio.intent.action.STOP_APP"));
        	}
        }  
	
	}

}
