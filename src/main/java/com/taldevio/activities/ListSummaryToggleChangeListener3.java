/*
 * Works like ListSummaryToggleChangeListener but drives three dependent preferences, one list and
 * two checkboxes, with no text field.
 */
package com.taldevio.activities;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

class ListSummaryToggleChangeListener3 implements Preference.OnPreferenceChangeListener {

	/**
	 * Summary labels read at findIndexOfValue's result; a value missing from the list yields -1
	 * and an ArrayIndexOutOfBoundsException.
	 */
	private final CharSequence[] entries;

	private final ListPreference listPreference;
	private final CheckBoxPreference firstCheckBox;
	private final CheckBoxPreference secondCheckBox;

	ListSummaryToggleChangeListener3(final Preferences preferences, final CharSequence[] entries, final ListPreference listPreference,
			final CheckBoxPreference firstCheckBox, final CheckBoxPreference secondCheckBox) {
		this.preferences = preferences;
		this.entries = entries;
		this.listPreference = listPreference;
		this.firstCheckBox = firstCheckBox;
		this.secondCheckBox = secondCheckBox;
	}

	private final Preferences preferences;

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {

		final String newValueString = newValue.toString();

		final ListPreference checkedListPreference = (ListPreference) preference;
		final int index = checkedListPreference.findIndexOfValue(newValueString);
		checkedListPreference.setSummary(this.entries[index]);

		// Only the exact string "nothing" disables the three; every other value re-enables them,
		// so moving away from "nothing" reverses the change.
		if (newValueString.equals("nothing")) {
			this.listPreference.setEnabled(false);
			this.firstCheckBox.setEnabled(false);
			this.secondCheckBox.setEnabled(false);
		} else {
			this.listPreference.setEnabled(true);
			this.firstCheckBox.setEnabled(true);
			this.secondCheckBox.setEnabled(true);
		}
		return true;
	}

}
