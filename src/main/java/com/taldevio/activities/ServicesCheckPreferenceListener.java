/*
 * Guards a list preference whose "new" option needs Google Play services. On an accepted choice it
 * updates the related overlay settings and the list's summary.
 */
package com.taldevio.activities;

import android.app.Dialog;
import android.preference.ListPreference;
import android.preference.Preference;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

class ServicesCheckPreferenceListener implements Preference.OnPreferenceChangeListener
{
    ServicesCheckPreferenceListener(Preferences preferences, String[] strArray)
    {
        this.preferences = preferences;
        this.summaries = strArray;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newsel)
    {
        if(newsel.toString().equals("new"))
        {
            // If services are missing or unusable, the platform's error dialog is shown when one
            // exists and false is returned. The change is then rejected and the stored value
            // stays.
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(preferences);
            if(result!=ConnectionResult.SUCCESS)
            {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, preferences, 0);
                if(dialog!=null)
                    dialog.show();
                return false;
            }
        }
        preferences.updateScreenOverlayPrefs(newsel.toString());
        ListPreference listPreference = (ListPreference)preference;
        String newselStr = newsel.toString();
        int index = listPreference.findIndexOfValue(newselStr);
        // summaries must line up with the list's values by index.
        listPreference.setSummary(summaries[index]);
        return true;
    }
    final Preferences preferences;
    final String summaries[];
}
