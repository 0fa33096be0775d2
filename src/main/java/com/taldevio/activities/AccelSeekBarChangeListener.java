/*
 * Reacts to a new slider value by rewriting the slider's summary and then asking the shared
 * Preferences screen to rebuild its video contact settings. It returns true, so the new value is
 * always kept.
 */
package com.taldevio.activities;

import android.preference.Preference;

import app.util.FormatUtils;

import com.taldevio.lib.StringResources;
import com.taldevio.util.ui.SeekBarPreference;

import java.text.MessageFormat;

/**
 * Handles the accelerometer/g-force sensitivity slider.
 * -1 shows a fixed label while other values show the formatted
 * g-force rating.
 */
class AccelSeekBarChangeListener implements Preference.OnPreferenceChangeListener {

	private final SeekBarPreference seekBarPreference;

	AccelSeekBarChangeListener(final Preferences preferences, final SeekBarPreference seekBarPreference) {
		this.preferences = preferences;
		this.seekBarPreference = seekBarPreference;
	}

	private final Preferences preferences;

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// The new value arrives as an Object, so it is turned into text and parsed; text that is
		// not an integer would throw NumberFormatException here.
		final int accel = Integer.parseInt(newValue.toString());
		if (accel == -1) {
			this.seekBarPreference.setSummary(StringResources.video_accel_screen);
		} else {
			final String accelStr = preferences.getString(StringResources.video_accel_g);
			// The raw value goes through FormatUtils.formatHundredths and is passed as argument 0
			// of the MessageFormat template.
			this.seekBarPreference.setSummary(MessageFormat.format(accelStr, FormatUtils.formatHundredths(accel)));
		}
		// Runs after either branch has set the summary.
		preferences.setupVideoContacts();

		return true;
	}

}
