/*
 * Shows the Upload_stopped text as a long toast on the application context; UploadCallback posts
 * it to the main looper, since a toast needs a looper thread.
 */
package com.taldevio.services;

import android.widget.Toast;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;

class UploadStoppedRunnable implements Runnable {

	final UploadCallback callback;

	UploadStoppedRunnable(UploadCallback callback){
		this.callback = callback;
	}

	@Override
	public void run() {
		Toast.makeText(DRApp.getAppContext(), StringResources.Upload_stopped, Toast.LENGTH_LONG).show();
	}
}
