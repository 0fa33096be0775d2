/*
 * Shows speed values broadcast under the gps_speed action in the overlay's speed button, turning a
 * single dash into three dashes.
 */
package com.taldevio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SpeedReceiver extends BroadcastReceiver {

	final BckgrService service;

	SpeedReceiver(BckgrService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("localbroadcast.gps_speed")) {
			String speed = intent.getStringExtra("gps_speed");
			if (speed.equals("-"))
				speed = "---";
			// speedText stays null unless OverlayBuilder built the speed button, so updates are
			// dropped until then.
			if (service.speedText != null)
				service.speedText.setText(speed);
		}
	}
}
