/*
 * Shows the new text of an edit-text preference as its summary as soon as it changes, then returns
 * true so the value is also saved.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

class SummaryUpdateListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;
	
	SummaryUpdateListener(Preferences preferences)
	{
		this.preferences=preferences;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
  		EditTextPreference textPref = (EditTextPreference) preference;
  		textPref.setSummary(newValue.toString());
  		
		return true;
	}
}
