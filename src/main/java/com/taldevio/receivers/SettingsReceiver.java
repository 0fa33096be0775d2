/*
 * Applies camera settings requested by broadcast. Focus actions write video_focus or photo_focus
 * only when the value appears in the matching supported list stored in preferences, and
 * camera-mode actions write camera_mode without any check. Every receipt, including unknown
 * actions and rejected focus requests, commits the editor and sends localbroadcast.camera_mode, so
 * listeners re-read the settings after each call.
 */
package com.taldevio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtil;

import com.taldevio.lib.DRApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		DRApp app = (DRApp) context.getApplicationContext();
		if (app == null) {
			AppUtil.logPlain("no application context");
			return ;
		}
		String action = intent.getAction();
		AppUtil.logPlain("settingsReceiver: " + action);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

 		// The supported lists are semicolon-separated strings, so "cont;auto;fixed" becomes three
 		// entries. An unset list splits to a single empty entry, so no focus value matches and
 		// every focus request is only logged.
 		String[] video_focus_modes = preferences.getString("video_focus_vals", "").split(";");
 		String[] photo_focus_modes = preferences.getString("photo_focus_vals", "").split(";");
		// Wrapped as lists so each branch can test membership with contains(), which compares by
		// string equality.
		List<String> videoFocusModes = new ArrayList<String>(Arrays.asList(video_focus_modes));
		List<String> photoFocusModes = new ArrayList<String>(Arrays.asList(photo_focus_modes));

 		
		if (action.equals("com.taldevio.video.focus.CONT")) {
			if (videoFocusModes.contains("cont"))
				editor.putString("video_focus", "cont");
			else
				AppUtil.logPlain("not supported video focus: cont");
		}
		else if (action.equals("com.taldevio.video.focus.CONT_AUTO")) {
			if (videoFocusModes.contains("cont_auto"))
				editor.putString("video_focus", "cont_auto");
			else
				AppUtil.logPlain("not supported video focus: cont_auto");
		}
		else if (action.equals("com.taldevio.video.focus.INFINITY")) {
			if (videoFocusModes.contains("infinity"))
				editor.putString("video_focus", "infinity");
			else
				AppUtil.logPlain("not supported video focus: infinity");
		}
		else if (action.equals("com.taldevio.video.focus.AUTO")) {
			if (videoFocusModes.contains("auto"))
				editor.putString("video_focus", "auto");
			else
				AppUtil.logPlain("not supported video focus: auto");
		}
		else if (action.equals("com.taldevio.video.focus.EDOF")) {
			if (videoFocusModes.contains("edof"))
				editor.putString("video_focus", "edof");
			else
				AppUtil.logPlain("not supported video focus: edof");
		}
		else if (action.equals("com.taldevio.video.focus.FIXED")) {
			if (videoFocusModes.contains("fixed"))
				editor.putString("video_focus", "fixed");
			else
				AppUtil.logPlain("not supported video focus: fixed");
		}
		
		else if (action.equals("com.taldevio.photo.focus.INFINITY")) {
			// Photo focus accepts only infinity, auto, edof and fixed; the two continuous modes
			// exist only for video.
			if (photoFocusModes.contains("infinity"))
				editor.putString("photo_focus", "infinity");
			else
				AppUtil.logPlain("not supported photo focus: infinity");
		}
		else if (action.equals("com.taldevio.photo.focus.AUTO")) {
			if (photoFocusModes.contains("auto"))
				editor.putString("photo_focus", "auto");
			else
				AppUtil.logPlain("not supported photo focus: auto");
		}
		else if (action.equals("com.taldevio.photo.focus.EDOF")) {
			if (photoFocusModes.contains("edof"))
				editor.putString("photo_focus", "edof");
			else
				AppUtil.logPlain("not supported photo focus: edof");
		}
		else if (action.equals("com.taldevio.photo.focus.FIXED")) {
			if (photoFocusModes.contains("fixed"))
				editor.putString("photo_focus", "fixed");
			else
				AppUtil.logPlain("not supported photo focus: fixed");
		}
		
		else if (action.equals("com.taldevio.camera.AUTO")) {
			// Several stored values differ from the action names: DAYLIGHT stores "day", MOONLIGHT
			// "moon", DARKNIGHT "dark", CITYNIGHT "city" and CUSTOM "personal".
			editor.putString("camera_mode", "auto");
		}
		else if (action.equals("com.taldevio.camera.DAYLIGHT")) {
			editor.putString("camera_mode", "day");
		}
		else if (action.equals("com.taldevio.camera.SUNNY")) {
			editor.putString("camera_mode", "sunny");
		}
		else if (action.equals("com.taldevio.camera.CLOUDY")) {
			editor.putString("camera_mode", "cloudy");
		}
		else if (action.equals("com.taldevio.camera.MOONLIGHT")) {
			editor.putString("camera_mode", "moon");
		}
		else if (action.equals("com.taldevio.camera.DARKNIGHT")) {
			editor.putString("camera_mode", "dark");
		}
		else if (action.equals("com.taldevio.camera.CITYNIGHT")) {
			editor.putString("camera_mode", "city");
		}
		else if (action.equals("com.taldevio.camera.CUSTOM")) {
			editor.putString("camera_mode", "personal");

		}

		// commit writes synchronously, so receivers of the local broadcast sent next see the new
		// value.
		editor.commit();
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("localbroadcast.camera_mode"));
		
	}

}
