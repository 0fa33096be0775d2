/*
 * Rewrites the capture sound seek bar's summary through formatCaptureSound, using the new integer
 * value and the defaultSounds count given at construction, and lets the change be stored.
 */
package com.taldevio.activities;

import android.preference.Preference;

import com.taldevio.util.ui.SeekBarPreference;

class CaptureSoundChangeListener implements Preference.OnPreferenceChangeListener {
	private final Preferences preferences;
	private final SeekBarPreference preference;
	private final int defaultSounds;
	
	CaptureSoundChangeListener(Preferences preferences, SeekBarPreference preference, int defaultSounds) {
		this.preferences = preferences;
		this.preference = preference;
		this.defaultSounds = defaultSounds;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		int intVal = Integer.parseInt(newValue.toString());
		// The field is reached through this because the parameter of the same name shadows it.
		this.preference.setSummary(preferences.formatCaptureSound(intVal, defaultSounds));
		return true;
	}		
}
