/*
 * Opens the visibility rules message from a settings click. It logs the device locale's English
 * display name, then starts DisplayMsg with the id visib_rules.
 */
package com.taldevio.activities;

import android.content.Intent;
import android.preference.Preference;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.util.EventLogger;

class VisibilityRulesClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    VisibilityRulesClickListener(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        Locale loc = Locale.getDefault();
        Map<String, String> params = new HashMap<>();
        // getDisplayName(Locale.ENGLISH) gives names such as "French (Canada)" regardless of the
        // device language.
        params.put("locale", loc.getDisplayName(Locale.ENGLISH));
        EventLogger.logEventWithParams("visibilityRules", params);
        Intent intent = new Intent(this.preferences, DisplayMsg.class);
        intent.putExtra("id", "visib_rules");
        this.preferences.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }
}
