/*
 * Logs each broadcast action it receives and sets the shared static Voyager.isShuttingDown flag:
 * true on a media-mounted action, false on an unmounted one. Other actions are only logged.
 */
package com.taldevio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtil;

class CardMountReceiver extends BroadcastReceiver {
	
	final Voyager voyager;
	
	CardMountReceiver(Voyager voyager) {
		this.voyager = voyager;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppUtil.log("card receiver action: " + action);
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			Voyager.isShuttingDown = true;
		}
		else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			Voyager.isShuttingDown = false;
		}
	}
	
}
