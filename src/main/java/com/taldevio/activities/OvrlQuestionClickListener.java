/*
 * On a tap, logs the ovrlQuestion event with the default locale's English display name, then opens
 * DisplayMsg with id ovrl_answer. BillingCreditsClickListener opens that same id for its why_ovrl
 * item.
 */
package com.taldevio.activities;

import android.content.Intent;
import android.preference.Preference;

import app.util.EventLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Logs the OVRL question event and opens the screen that answers it. */
class OvrlQuestionClickListener implements Preference.OnPreferenceClickListener {

	OvrlQuestionClickListener(final Preferences preferences) {
		this.preferences = preferences;
	}

	private final Preferences preferences;

	@Override
	public boolean onPreferenceClick(final Preference preference) {

		final Locale locale = Locale.getDefault();
		final Map<String, String> eventParameters = new HashMap<String, String>();
		eventParameters.put("locale", locale.getDisplayName(Locale.ENGLISH));
		EventLogger.logEventWithParams("ovrlQuestion", eventParameters);
		final Intent intent = new Intent(this.preferences, DisplayMsg.class);
		intent.putExtra("id", "ovrl_answer");
		// Started without finishing Preferences, so that screen stays beneath the message.
		this.preferences.startActivity(intent);

		return true;
	}

}
