/*
 * Checks a seconds value typed into a text preference. A result of 0 shows dialog 1 and rejects
 * the change; otherwise the summary shows the plural seconds string.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

import app.util.FormatUtils;

import com.taldevio.lib.QuantityStrings;

class SecondsChangeListener implements Preference.OnPreferenceChangeListener {

	private final EditTextPreference summaryPreference;

	SecondsChangeListener(final Preferences preferences, final EditTextPreference summaryPreference) {
		this.preferences = preferences;
		this.summaryPreference = summaryPreference;
	}

	private final Preferences preferences;

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {

		final String newValueString = newValue.toString();

		final int newSeconds = FormatUtils.parseIntOr(newValueString, 0);
		// Only exactly 0 is rejected, including parseIntOr's 0 default passed here; a value such
		// as -5 passes and reaches getQuantityString.
		if (newSeconds == 0) {
			this.preferences.showDialog(1);
			return false;
		}
		// The count is passed twice: once to choose the plural form and once as the format
		// argument.
		this.summaryPreference.setSummary(this.preferences.resources.getQuantityString(QuantityStrings.seconds, newSeconds, newSeconds));

		return true;
	}

}
