/*
 * Recomputes the background settings when one checkbox changes. It passes nine flags to
 * updateBckgrEnabled and returns true so the change is stored.
 */
package com.taldevio.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class FifthFlagChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;
	final CheckBoxPreference checkBox;
	
	FifthFlagChangeListener(Preferences preferences, CheckBoxPreference checkBox)
	{
		this.preferences=preferences;
		this.checkBox=checkBox;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
  	  	boolean enabled5 = (Boolean)newValue;
  	  	
  	  	// The listener runs before the value is saved, so isChecked would still give the old
  	  	// state. newValue fills the fifth slot, where the other flag listeners pass
  	  	// bckgrPhotoPref.
  	  	preferences.updateBckgrEnabled(checkBox.isChecked(), preferences.bckgrVideoPref.isChecked(), preferences.bckgrMicPref.isChecked(), preferences.bckgrRescuePref.isChecked(), enabled5, preferences.bckgrExitPref.isChecked(), preferences.bckgrViewfinderPref.isChecked(), preferences.bckgrSpeedPref.isChecked(), preferences.bckgrMovePref.isChecked());
   	  	
		return true;
	}
}
