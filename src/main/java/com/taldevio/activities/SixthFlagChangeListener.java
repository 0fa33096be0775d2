/*
 * Recomputes the background settings when one checkbox changes. It gives updateBckgrEnabled nine
 * flags and returns true so the change is stored.
 */
package com.taldevio.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class SixthFlagChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;
	final CheckBoxPreference checkBox;
	
	SixthFlagChangeListener(Preferences preferences, CheckBoxPreference checkBox)
	{
		this.preferences=preferences;
		this.checkBox=checkBox;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
  	  	boolean enabled6 = (Boolean)newValue;
  	  	
  	  	// The listener fires before the value is saved, so isChecked would still show the old
  	  	// state. newValue fills the sixth slot, where the other flag listeners pass bckgrExitPref.
  	  	preferences.updateBckgrEnabled(checkBox.isChecked(), preferences.bckgrVideoPref.isChecked(), preferences.bckgrMicPref.isChecked(), preferences.bckgrRescuePref.isChecked(), preferences.bckgrPhotoPref.isChecked(), enabled6, preferences.bckgrViewfinderPref.isChecked(), preferences.bckgrSpeedPref.isChecked(), preferences.bckgrMovePref.isChecked());
   	  	
		return true;
	}
}
