/*
 * Looks up the device IP address off the main thread, then on the UI thread logs a "PiratedCopy"
 * analytics event that carries the reason passed to execute, an MD5 of the device id, and that IP.
 */
package com.taldevio.asynctasks;

import android.os.AsyncTask;

import com.taldevio.lib.DRApp;
import com.taldevio.util.Helper;
import com.taldevio.util.NetworkHelper;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class ReportIpAsync extends AsyncTask<String, Void, String> {

	private String mReason = null;

	private void sendToFlurry(String reason, String ip){
		HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("Reason", reason);
		flurryParams.put("Id", Helper.getDeviceIdMd5(DRApp.getAppContext()));
		flurryParams.put("IP", ip);
		FlurryAgent.onEvent("PiratedCopy", flurryParams);
	}

	@Override
	protected String doInBackground(String... params) {
		// The reason is kept in a field because onPostExecute only receives the IP and still needs
		// it for the event.
		mReason = params[0];
		return NetworkHelper.getIpAddress();
	}
	
	@Override
	protected void onPostExecute(String ip) {
		sendToFlurry(mReason, ip);
	}
}
