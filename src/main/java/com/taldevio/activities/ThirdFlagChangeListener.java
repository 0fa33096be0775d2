/*
 * Recomputes the background settings when one checkbox changes. It passes nine flags to
 * updateBckgrEnabled and returns true so the new state is stored.
 */
package com.taldevio.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class ThirdFlagChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;
	final CheckBoxPreference checkBox;
	
	ThirdFlagChangeListener(Preferences preferences, CheckBoxPreference checkBox)
	{
		this.preferences=preferences;
		this.checkBox=checkBox;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
  	  	boolean enabled3 = (Boolean)newValue;
  	  	
  	  	// The listener runs before the value is saved, so isChecked would still return the old
  	  	// state. newValue fills the third slot, where the other flag listeners pass bckgrMicPref.
  	  	preferences.updateBckgrEnabled(checkBox.isChecked(), preferences.bckgrVideoPref.isChecked(), enabled3, preferences.bckgrRescuePref.isChecked(), preferences.bckgrPhotoPref.isChecked(), preferences.bckgrExitPref.isChecked(), preferences.bckgrViewfinderPref.isChecked(), preferences.bckgrSpeedPref.isChecked(), preferences.bckgrMovePref.isChecked());
   	  	
		return true;
	}
}
