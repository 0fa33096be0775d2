/*
 * Checks a new user name, shows it in the summary and logs the change, from the name captured at
 * construction to the new one, through both EventLogger and AnalyticsEvents. Blank input opens
 * dialog 7 and is rejected. A value accepted by AppUtil.isValidKey is treated as a temporary user
 * name: its summary gets a warning line and a long toast is shown. Any other value refreshes the
 * password summary as asterisks.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.taldevio.lib.AnalyticsEvents;
import com.taldevio.lib.StringResources;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtil;
import app.util.EventLogger;

class UserNameChangeListener implements Preference.OnPreferenceChangeListener {
    final Preferences preferences;
    /**
     * Name at the time the listener was built, reported as the old user; being final, it is not
     * updated after a change.
     */
    final String userName;

    UserNameChangeListener(Preferences preferences, String userName) {
        this.preferences = preferences;
        this.userName = userName;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        String val = newValue.toString();
        if (val.trim().length() == 0) {
            this.preferences.showDialog(7);
            return false;
        }
        boolean tempUserName = false;
        EditTextPreference etp = (EditTextPreference) pref;
        // tempUserName records which branch ran and is logged as the string "true" or "false".
        if (AppUtil.isValidKey(val)) {
            etp.setSummary(val + "\n" + this.preferences.getText(StringResources.Tempusername_warning));
            Toast.makeText(this.preferences, StringResources.Tempusername_warning_long, Toast.LENGTH_LONG).show();
            tempUserName = true;
        } else {
            etp.setSummary(val);
            // The lookup is cast directly to EditTextPreference, so the settings screen must
            // contain taldevio_password.
            EditTextPreference pass = (EditTextPreference) this.preferences.findPreference("taldevio_password");
            // The stored password is read with an empty default, so a missing one produces an
            // empty summary.
            pass.setSummary(this.preferences.prefs.getString("taldevio_password", "").replaceAll(".", "*"));
        }
        Map<String, String> params = new HashMap<>();
        params.put("old_user", this.userName);
        params.put("new_user", val);
        params.put("is_temp_user", tempUserName + "");
        EventLogger.logEventWithParams("userChange", params);
        AnalyticsEvents.logUserChange(this.userName, val, tempUserName);
        return true;
    }
}
