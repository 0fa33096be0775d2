/*
 * Turns power, battery and screen broadcasts into state on the Voyager activity and its app
 * object. Power loss and low battery each read a stop setting and a pause setting, where the text
 * no disables that action. Each then sets flags, picks a warningType and plays one warning with
 * the chosen setting. A low-battery event sets its flags but returns before warning once a power
 * flag is set. Reconnecting power may restart video capture, then clears every flag and stops the
 * warning.
 */
package com.taldevio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtil;
import app.util.FormatUtils;

/**
 * Receives battery and power related events
 */
class PowerBatteryReceiver extends BroadcastReceiver {
	final Voyager voyager;
	
	PowerBatteryReceiver(Voyager voyager) {
		super();
		this.voyager = voyager;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String cmd = intent.getAction();
		if (cmd.equals(Intent.ACTION_POWER_DISCONNECTED)) {
			AppUtil.log("power disconnected");
			final String autoStopPower = voyager.preferences.getString("auto_stop_power", Voyager.autoStopPowerDefault);
			final String autoPausePower = voyager.preferences.getString("auto_pause_power", Voyager.autoPausePowerDefault);
			// Pause applies only while video is being captured; stop applies regardless.
			if (!autoStopPower.equals("no")) voyager.isPowerAutoStop = true;
			if (!autoPausePower.equals("no") && voyager.drApp.runState.inVideo) {
				voyager.isPowerWarned = true;
				voyager.isRecordingPaused = true;
			}
			if (voyager.isPowerAutoStop && !voyager.isPowerWarned) { // only stop
				// warningType tells the alert kind: 1 power stop, 3 power pause, 2 battery
				// stop, 4 battery pause.
				voyager.drApp.warningType = 1;
				voyager.playWarningNotif(autoStopPower);
			}
			if (!voyager.isPowerAutoStop && voyager.isPowerWarned) { // only pause
				voyager.drApp.warningType = 3;
				voyager.playWarningNotif(autoPausePower);
			}
			if (voyager.isPowerAutoStop && voyager.isPowerWarned) { // stop & pause
				// With both enabled, the smaller numeric setting is warned first, and unparsable
				// text counts as 0. For example, stop 5 and pause 10 clear the pause flags and
				// warn for stop. Stop 10 and pause 5 warn for pause and keep the stop flag.
				if (FormatUtils.parseIntOr(autoStopPower, 0) <= FormatUtils.parseIntOr(autoPausePower, 0)) {
					voyager.isPowerWarned = false;
					voyager.isRecordingPaused = false;
					voyager.drApp.warningType = 1;
					voyager.playWarningNotif(autoStopPower);
				}
				else { // smaller warning first, voyager.isPowerAutoStop already true
					voyager.drApp.warningType = 3;
					voyager.playWarningNotif(autoPausePower);
				}
			}
		}
		else if (cmd.equals(Intent.ACTION_POWER_CONNECTED)) {
			// Ignored while the activity is finishing.
			if (voyager.isFinishing()) return;
			AppUtil.log("power connected");
			final boolean resume = voyager.preferences.getBoolean("auto_resume_video", Voyager.autoResumeVideoDefault);
			// Capture restarts only if a power pause or battery alarm was raised, auto-resume is
			// on, and no video is running.
			if ((voyager.isPowerWarned || voyager.batteryAlarm) && resume && !voyager.drApp.runState.inVideo)
				voyager.drApp.runState.startVideoCapture(1);
			voyager.isPowerAutoStop = false;
			voyager.isPowerWarned = false;
			voyager.batteryAlarm = false;
			voyager.isBatteryAutoStop = false;
			voyager.isRecordingPaused = false;
			voyager.stopWarning();
		}
		else if (cmd.equals(Intent.ACTION_BATTERY_LOW)) {
			AppUtil.log("battery low");
			final String autoStopBattery = voyager.preferences.getString("auto_stop_battery", Voyager.autoStopBatteryDefault);
			final String autoPauseBattery = voyager.preferences.getString("auto_pause_battery", Voyager.autoPauseBatteryDefault);
			if (!autoStopBattery.equals("no")) voyager.isBatteryAutoStop = true;
			if (!autoPauseBattery.equals("no") && voyager.drApp.runState.inVideo) {
				voyager.batteryAlarm = true;
				voyager.isRecordingPaused = true;
			}
			// The battery flags above stay set even when this returns.
			if (voyager.isPowerAutoStop || voyager.isPowerWarned)
				return; // let power win here
			if (voyager.isBatteryAutoStop && !voyager.batteryAlarm) { // just stop
				voyager.drApp.warningType = 2;
				voyager.playWarningNotif(autoStopBattery);
			}
			if (!voyager.isBatteryAutoStop && voyager.batteryAlarm) { // just pause
				voyager.drApp.warningType = 4;
				voyager.playWarningNotif(autoPauseBattery);
			}
			if (voyager.isBatteryAutoStop && voyager.batteryAlarm) { // both stop & pause
				// Same ordering as the power branch: whichever of stop and pause has the smaller
				// number is handled first.
				if (Integer.parseInt(autoStopBattery) <= Integer.parseInt(autoPauseBattery)) { //stop with smaller %
					voyager.batteryAlarm = false;
					voyager.isRecordingPaused = false;
					voyager.drApp.warningType = 2;
					voyager.playWarningNotif(autoStopBattery);
				} else { // pause first, voyager.isBatteryAutoStop already true
					voyager.drApp.warningType = 4;
					voyager.playWarningNotif(autoPauseBattery);
				}
			}
		}
		else if (cmd.equals(Intent.ACTION_BATTERY_OKAY)) {
			AppUtil.log("battery OK now");
		}
		else if (cmd.equals(Intent.ACTION_BATTERY_CHANGED)) {
			// The temperature extra is stored, or 0 when absent, and then checkOverheat runs.
			voyager.drApp.batteryTemp = intent.getIntExtra("temperature", 0);
			voyager.checkOverheat();
		}
		else if (cmd.equals(Intent.ACTION_SCREEN_ON)) {
			AppUtil.log("screen ON");
			// flashEnabled is false while the screen is on and true while it is off.
			voyager.drApp.flashEnabled = false;
		}
		else if (cmd.equals(Intent.ACTION_SCREEN_OFF)) {
			AppUtil.log("screen OFF");
			voyager.drApp.flashEnabled = true;
		}
	}

}
