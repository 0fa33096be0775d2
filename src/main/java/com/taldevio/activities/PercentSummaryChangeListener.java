/*
 * Copies the new value into the summary of the seek bar given at construction, not the preference
 * passed in, appending a percent sign, so 40 becomes "40 %". The change is always accepted.
 */
package com.taldevio.activities;

import android.preference.Preference;

import com.taldevio.util.ui.SeekBarPreference;

class PercentSummaryChangeListener implements Preference.OnPreferenceChangeListener {

	private final SeekBarPreference seekBarPreference;

	PercentSummaryChangeListener(final Preferences preferences, final SeekBarPreference seekBarPreference) {
		this.preferences = preferences;
		this.seekBarPreference = seekBarPreference;
	}

	private final Preferences preferences;

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {

		final String newValueString = newValue.toString();

		this.seekBarPreference.setSummary(newValueString + " %");

		return true;
	}

}
