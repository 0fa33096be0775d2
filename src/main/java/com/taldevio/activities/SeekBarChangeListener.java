/*
 * Rewrites a seek bar preference's summary on each change, so the summary shows the new value as
 * it is accepted.
 */
package com.taldevio.activities;

import android.preference.Preference;

import com.taldevio.lib.StringResources;
import com.taldevio.util.ui.SeekBarPreference;

class SeekBarChangeListener implements Preference.OnPreferenceChangeListener
{
    SeekBarChangeListener(Preferences prefs, SeekBarPreference seekBarPreference, int fileType)
    {
        this.preferences = prefs;
        this.seekBarPreference = seekBarPreference;
        this.fileType = fileType;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o)
    {
        // The value is parsed as an int. -1 shows the maximum text; any other value is formatted
        // by Preferences using Voyager.cardPath and this listener's fileType.
        int intValue = Integer.parseInt(o.toString());
        if(intValue==-1)
            seekBarPreference.setSummary(StringResources.maximum);
        else
            seekBarPreference.setSummary(preferences.formatSpaceSummary(Voyager.cardPath, fileType, intValue));
        return true;
    }
    final SeekBarPreference seekBarPreference;
    final Preferences preferences;
    final int fileType;
}
