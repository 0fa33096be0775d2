/*
 * Keeps the input mode list's summary in step with the chosen mode and enables or disables the two
 * dependent preferences on every new value.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.taldevio.util.ui.SeekBarPreference;

class InputModeListener implements Preference.OnPreferenceChangeListener
{
    InputModeListener(Preferences prefs, ListPreference kbModePref, final CharSequence[] entries, SeekBarPreference seekBarPreference, EditTextPreference editPinPreference)
    {
        this.preferences = prefs;
        this.listPreference = kbModePref;
        this.entries = entries;
        this.seekBarPreference = seekBarPreference;
        this.editTextPreference = editPinPreference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o)
    {
        String value = o.toString();
        // The summary is the entry at the value's index, so entries must follow the same order as
        // the list's values.
        int index = listPreference.findIndexOfValue(value);
        listPreference.setSummary(entries[index]);
        // The seek bar is enabled only for space or both, and the PIN field only for number,
        // duration or both. Any other value disables both.
        if(value.equals("space") || value.equals("both"))
            seekBarPreference.setEnabled(true);
        else
            seekBarPreference.setEnabled(false);
        if(value.equals("number") || value.equals("duration") || value.equals("both"))
            editTextPreference.setEnabled(true);
        else
            editTextPreference.setEnabled(false);
        // Returning true lets the list store the new value.
        return true;
    }
    final ListPreference listPreference;
    final Preferences preferences;
    final CharSequence entries[];
    final SeekBarPreference seekBarPreference;
    final EditTextPreference editTextPreference;
}
