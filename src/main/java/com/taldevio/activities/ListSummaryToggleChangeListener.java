/*
 * Sets the changed list preference's summary from its matching entry and turns four dependent
 * preferences on or off together. The value "nothing" disables all four, any other value enables
 * them, and the change is always accepted.
 */
package com.taldevio.activities;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

class ListSummaryToggleChangeListener implements Preference.OnPreferenceChangeListener {

	/**
	 * Summary labels, read at the position findIndexOfValue returns, so they must follow the same
	 * order as the list's values.
	 */
	private final CharSequence[] entries;

	private final ListPreference listPreference;
	private final EditTextPreference editTextPreference;
	private final CheckBoxPreference firstCheckBox;
	private final CheckBoxPreference secondCheckBox;

	ListSummaryToggleChangeListener(final Preferences preferences, final CharSequence[] entries, final ListPreference listPreference,
			final EditTextPreference editTextPreference, final CheckBoxPreference firstCheckBox, final CheckBoxPreference secondCheckBox) {
		this.preferences = preferences;
		this.entries = entries;
		this.listPreference = listPreference;
		this.editTextPreference = editTextPreference;
		this.firstCheckBox = firstCheckBox;
		this.secondCheckBox = secondCheckBox;
	}

	private final Preferences preferences;

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {

		// This cast throws ClassCastException if the listener is attached to anything other than a
		// ListPreference.
		final ListPreference checkedListPreference = (ListPreference) preference;

		final String newValueString = newValue.toString();

		final int index = checkedListPreference.findIndexOfValue(newValueString);
		checkedListPreference.setSummary(this.entries[index]);

		// The comparison is exact and case-sensitive, so "Nothing" would enable the dependents;
		// any later value other than "nothing" undoes the disabling.
		if (newValueString.equals("nothing")) {
			this.listPreference.setEnabled(false);
			this.editTextPreference.setEnabled(false);
			this.firstCheckBox.setEnabled(false);
			this.secondCheckBox.setEnabled(false);
		} else {
			this.listPreference.setEnabled(true);
			this.editTextPreference.setEnabled(true);
			this.firstCheckBox.setEnabled(true);
			this.secondCheckBox.setEnabled(true);
		}
		return true;
	}

}
