/*
 * Recomputes the background settings when one checkbox is toggled. It sends nine flags to
 * updateBckgrEnabled and returns true so the toggle is saved.
 */
package com.taldevio.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class SecondFlagChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;
	final CheckBoxPreference checkBox;
	
	SecondFlagChangeListener(Preferences preferences, CheckBoxPreference checkBox)
	{
		this.preferences=preferences;
		this.checkBox=checkBox;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
  	  	boolean enabled2 = (Boolean)newValue;
  	  	
  	  	// The listener runs before the value is stored, so isChecked would still give the old
  	  	// state. newValue fills the second slot, where the other flag listeners pass
  	  	// bckgrVideoPref.
  	  	preferences.updateBckgrEnabled(checkBox.isChecked(), enabled2, preferences.bckgrMicPref.isChecked(), preferences.bckgrRescuePref.isChecked(), preferences.bckgrPhotoPref.isChecked(), preferences.bckgrExitPref.isChecked(), preferences.bckgrViewfinderPref.isChecked(), preferences.bckgrSpeedPref.isChecked(), preferences.bckgrMovePref.isChecked());
   	  	
		return true;
	}
}
