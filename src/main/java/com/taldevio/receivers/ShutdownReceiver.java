/*
 * Stops the app for any broadcast it receives; the action is only logged, never checked.
 */
package com.taldevio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtil;

import com.taldevio.lib.DRApp;

public class ShutdownReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
    
        AppUtil.logPlain("ShutdownReceiver: " + intent.getAction());
        
		// Same routing as the non-upload STOP_APP case in BackgroundReceiver: through the main
		// activity in background mode, otherwise as a local broadcast.
		if (DRApp.backgroundMode) {
			DRApp.returnToMainActivity("com.taldevio.intent.action.STOP_APP");
		}
		else {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("localbroadcast.stop_app_main"));
        }
	
		
	
	}
}
