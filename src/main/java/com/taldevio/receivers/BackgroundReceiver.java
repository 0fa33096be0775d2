/*
 * Dispatches background control broadcasts by action string onto the app's shared state. That
 * state is the CaptureManager in app.runState for video and photo capture, DRApp's mic and photo
 * flags, and the BckgrService icons and buttons. Start actions fall back to
 * DRApp.returnToMainActivity when no CaptureManager exists, while the other capture actions then
 * do nothing. Every use of app.backgroundService is guarded by a null check, and unknown actions
 * are only logged.
 */
package com.taldevio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.camera.CaptureManager;
import app.util.AppUtil;

import com.taldevio.lib.DRApp;
import com.taldevio.services.BckgrService;
import com.taldevio.services.UploadService;

public class BackgroundReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		DRApp app = (DRApp) context.getApplicationContext();
		if (app == null) {
			AppUtil.logPlain("no application context");
			return ;
		}
		String action = intent.getAction();
		AppUtil.logPlain("backgroundReceiver: " + action);
		if (action.equals("com.taldevio.background.START_VIDEO")) {
			CaptureManager cm = app.runState;
			if (cm == null) {
				DRApp.returnToMainActivity("com.taldevio.background.START_VIDEO");
			}
			else {
				// Capture starts only while rescueEnabled is false; STOP_VIDEO below acts only
				// while it is true.
				if (! cm.rescueEnabled) {
					cm.startVideoCapture(1);
				}
			}
		}
		else if (action.equals("com.taldevio.background.STOP_VIDEO")) {
			CaptureManager cm = app.runState;
			if (cm != null && cm.rescueEnabled) {
				cm.stopVideoCapture(false);
				app.runState.showVideoNotif(false, false);
			}
		}
		else if (action.equals("com.taldevio.background.RETAIN_VIDEO")) {
			// RETAIN_VIDEO and PROTECT_VIDEO behave the same way, both calling rescueVideo(4).
			CaptureManager cm = app.runState;
			if (cm != null) {
				cm.rescueVideo(4);
			}
		}
		else if (action.equals("com.taldevio.background.PROTECT_VIDEO")) {
			CaptureManager cm = app.runState;
			if (cm != null) {
				cm.rescueVideo(4);
			}
		}
		else if (action.equals("com.taldevio.background.START_PHOTO")) {
			CaptureManager cm = app.runState;
			if (cm == null) {
				DRApp.returnToMainActivity("com.taldevio.background.START_PHOTO");
			}
			else {
				if (! cm.photoCapturing) {
					// The photo flag and the service icon follow startPhotoCapture's result, so a
					// failed start leaves both off.
					if (cm.startPhotoCapture()) {
						app.setPhotoOn(true);
						BckgrService bckgrService = app.backgroundService;
						if (bckgrService != null)
							bckgrService.updatePhotoIcon(true);
					}
					else {
						app.setPhotoOn(false);
						BckgrService bckgrService = app.backgroundService;
						if (bckgrService != null)
							bckgrService.updatePhotoIcon(false);
					}
					// runState is read again before the notification is refreshed, which passes
					// the current rescueEnabled value.
					cm = app.runState;
					cm.showVideoNotif(cm.rescueEnabled, false);
				}
			}
		}
		else if (action.equals("com.taldevio.background.STOP_PHOTO")) {
			CaptureManager cm = app.runState;
			if (cm != null && cm.photoCapturing) {
				cm.stopPhotoCapture(false);
				app.setPhotoOn(false);
				BckgrService bckgrService = app.backgroundService;
				if (bckgrService != null)
					bckgrService.updatePhotoIcon(false);
				cm = app.runState;
				cm.showVideoNotif(cm.rescueEnabled, false);
			}
		}

		else if (action.equals("com.taldevio.background.MIC_ON")) {
			// pendingStop is set before the mic flag changes and before any running recording is
			// stopped and restarted.
			app.pendingStop = true;
			app.setMicOn(true);
			CaptureManager cm = app.runState;
			if (cm != null && cm.inVideo) { 
				// restart the running video so the new audio setting applies
				cm.stopVideoRecording(7);
				app.runState.restartVideoCapture(true);
			} 
			BckgrService bckgrService = app.backgroundService;
			if (bckgrService != null)
				bckgrService.updateMicIcon(true);
		}
		else if (action.equals("com.taldevio.background.MIC_OFF")) {
			app.pendingStop = true;
			app.setMicOn(false);
			CaptureManager cm = app.runState;
			if (cm != null && cm.inVideo) { 
				// restart the running video so the new audio setting applies
				cm.stopVideoRecording(7);
				app.runState.restartVideoCapture(true);
			} 
			BckgrService bckgrService = app.backgroundService;
			if (bckgrService != null)
				bckgrService.updateMicIcon(false);
		}
		else if (action.equals("com.taldevio.background.BUTTONS_ON")) {
			BckgrService bckgrService = app.backgroundService;
			if (bckgrService != null) {
				// The status broadcast goes out only when the service exists, and it uses
				// Context.sendBroadcast rather than the local broadcast manager.
				bckgrService.showButtons();
				AppUtil.logPlain("sending broadcast: com.taldevio.status.BUTTONS_ON");
				context.sendBroadcast(new Intent("com.taldevio.status.BUTTONS_ON"));
			}
		}
		else if (action.equals("com.taldevio.background.BUTTONS_OFF")) {
			BckgrService bckgrService = app.backgroundService;
			if (bckgrService != null) {
				bckgrService.hideButtons();
				AppUtil.logPlain("sending broadcast: com.taldevio.status.BUTTONS_OFF");
				context.sendBroadcast(new Intent("com.taldevio.status.BUTTONS_OFF"));
			}
		}
		else if (action.equals("com.taldevio.background.STOP_APP")) {
			// A running upload selects the "default" stop variant. backgroundMode routes the stop
			// through the main activity, otherwise it goes out as a local broadcast.
			if (UploadService.isRunning()) {
				if (DRApp.backgroundMode) {
					DRApp.returnToMainActivity("com.taldevio.intent.action.STOP_APP_DEFAULT");
				} else {
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("localbroadcast.stop_app_default"));
				}
			}
			else {
				if (DRApp.backgroundMode) {
					DRApp.returnToMainActivity("com.taldevio.intent.action.STOP_APP");
				} else {
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("localbroadcast.stop_app_main"));
				}
			}
		}
	}

}
