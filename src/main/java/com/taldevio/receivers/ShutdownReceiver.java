package com.taldevio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b.b.g.a.d_2;

import app.core.util.Logger;

import com.taldevio.lib.DRApp;

public class ShutdownReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
    
        Logger.logPlain("ShutdownReceiver: " + intent.getAction());
        
		// The same stop path as STOP_APP, without the upload check.
		if (DRApp.pendingFlag) {
			DRApp.returnToMainActivity("com.taldevio.intent.action.STOP_APP");
		}
		else {
			d_2.a(context).a(new Intent("localbroadcast.stop_app_main"));
        }
	
		
	
	}
}
