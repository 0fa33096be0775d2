package com.taldevio.activities;

import android.preference.Preference;

import com.taldevio.lib.StringResources;
import com.taldevio.util.ui.SeekBarPreference;

class SeekBarChangeListener implements Preference.OnPreferenceChangeListener
{
    SeekBarChangeListener(Preferences prefs, SeekBarPreference seekBarPreference)
    {
        this.preferences = prefs;
        this.seekBarPreference = seekBarPreference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o)
    {
        int intValue = Integer.parseInt(o.toString());
        if(intValue==-1)
            seekBarPreference.setSummary(StringResources.maximum);
        else
            seekBarPreference.setSummary(preferences.displaySpace(Voyager.cardPath, 1, intValue));
        return true;
    }
    final SeekBarPreference seekBarPreference;
    final Preferences preferences;
}
