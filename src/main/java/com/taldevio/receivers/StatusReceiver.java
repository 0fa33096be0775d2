/*
 * Answers status queries from other components: for each of the four recognised actions it reads
 * one flag from the shared DRApp object and sends back a global broadcast whose action ends in _ON
 * or _OFF. Unrecognised actions get no reply. Every reply is logged before it is sent.
 */
package com.taldevio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.camera.CaptureManager;
import app.util.AppUtil;

import com.taldevio.lib.DRApp;
import com.taldevio.services.BckgrService;

public class StatusReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The application object holds the shared capture, microphone and background-service state
		// that all four answers read.
		DRApp app = (DRApp) context.getApplicationContext();
		if (app == null) {
			AppUtil.logPlain("no application context");
			return;
		}
		String action = intent.getAction();
		AppUtil.logPlain("statusReceiver: " + action);
		if (action.equals("com.taldevio.status.VIDEO")) {
			CaptureManager runState = app.runState;
			String answer;
			// A missing CaptureManager counts as off, so a query sent before capture state exists
			// still gets an answer.
			if (runState == null || !runState.rescueEnabled) {
				answer = "com.taldevio.status.VIDEO_OFF";
			} else {
				answer = "com.taldevio.status.VIDEO_ON";
			}
			AppUtil.logPlain("sending broadcast: " + answer);
			context.sendBroadcast(new Intent(answer));
		}
		else if (action.equals("com.taldevio.status.PHOTO")) {
			CaptureManager runState = app.runState;
			String answer;
			if (runState == null || !runState.photoCapturing) {
				answer = "com.taldevio.status.PHOTO_OFF";
			} else {
				answer = "com.taldevio.status.PHOTO_ON";
			}
			AppUtil.logPlain("sending broadcast: " + answer);
			context.sendBroadcast(new Intent(answer));
		}
		else if (action.equals("com.taldevio.status.MIC")) {
			String answer;
			if (!app.micOn) {
				answer = "com.taldevio.status.MIC_OFF";
			} else {
				answer = "com.taldevio.status.MIC_ON";
			}
			AppUtil.logPlain("sending broadcast: " + answer);
			context.sendBroadcast(new Intent(answer));
		}
		else if (action.equals("com.taldevio.status.BUTTONS")) {
			BckgrService service = app.backgroundService;
			String answer;
			// With no running background service the answer is BUTTONS_OFF, without calling
			// areButtonsOn.
			if (service == null || !service.areButtonsOn()) {
				answer = "com.taldevio.status.BUTTONS_OFF";
			} else {
				answer = "com.taldevio.status.BUTTONS_ON";
			}
			AppUtil.logPlain("sending broadcast: " + answer);
			context.sendBroadcast(new Intent(answer));
		}
	}
}
