/*
 * Turns the ovrl_subtitles_signature text preference on or off to match the toggled checkbox, then
 * accepts the change.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

class SubtitlesToggleListener implements Preference.OnPreferenceChangeListener 	{
	final Preferences preferences;
	
	SubtitlesToggleListener(Preferences preferences)
	{
		this.preferences=preferences;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
  		EditTextPreference signatureTextPref = (EditTextPreference)preferences.findPreference("ovrl_subtitles_signature");
  		// newValue is read because the toggled preference still holds its old value at this point.
  		boolean enabled = (Boolean)newValue;
  		signatureTextPref.setEnabled(enabled);
		
  		return true;
	}
}
