/*
 * Recomputes the background settings when one checkbox changes. It hands nine flags to
 * updateBckgrEnabled and returns true so the new value is kept.
 */
package com.taldevio.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class FourthFlagChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;
	final CheckBoxPreference checkBox;
	
	FourthFlagChangeListener(Preferences preferences, CheckBoxPreference checkBox)
	{
		this.preferences=preferences;
		this.checkBox=checkBox;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
  	  	boolean enabled4 = (Boolean)newValue;
  	  	
  	  	// Change listeners fire before the value is saved, so isChecked would still report the old
  	  	// state. newValue fills the fourth slot, where the other flag listeners pass
  	  	// bckgrRescuePref.
  	  	preferences.updateBckgrEnabled(checkBox.isChecked(), preferences.bckgrVideoPref.isChecked(), preferences.bckgrMicPref.isChecked(), enabled4, preferences.bckgrPhotoPref.isChecked(), preferences.bckgrExitPref.isChecked(), preferences.bckgrViewfinderPref.isChecked(), preferences.bckgrSpeedPref.isChecked(), preferences.bckgrMovePref.isChecked());
   	  	
		return true;
	}
}
