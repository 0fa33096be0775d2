package com.taldevio.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.AppUtil;
import com.taldevio.services.GpsService;

/**
 * Keeps drApp.gpsService pointing at the bound service. It becomes null after an unexpected
 * disconnect, so readers must null-check it.
 */
class GpsServiceConnection implements ServiceConnection {
	
			final Voyager voyager;
		
			GpsServiceConnection(Voyager voyager) {
				this.voyager = voyager;
			}
			
			public void onServiceConnected(ComponentName className, IBinder service) {
				// Called when the connection with the service is established
				AppUtil.log("GPS: service connected");
				// The cast holds only for a binder returned by GpsService in this process.
				GpsService.GpsBinder binder = (GpsService.GpsBinder)service;
				voyager.drApp.gpsService = binder.getService();
			}

			public void onServiceDisconnected(ComponentName className) {
				// Called when the connection with the service disconnects unexpectedly
				AppUtil.log("GPS: service disconnected");
				voyager.drApp.gpsService = null;
			}
		}
