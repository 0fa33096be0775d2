/*
 * Passes the new toggle value, together with the current pause checkbox state, to
 * updateOverheatEnabled and always accepts the change.
 */
package com.taldevio.activities;

import android.preference.Preference;

class ToggleChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences prefs;
	ToggleChangeListener(Preferences p_) {
		prefs = p_;
	}
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		prefs.updateOverheatEnabled( true, (Boolean)newValue, prefs.overheatPausePref.isChecked() );
		return true;
	}
}
