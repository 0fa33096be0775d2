/*
 * On any dialog button tap, saves the EditText's current text under video_contacts_sms_text
 * through the shared prefsEditor and applies the edit at once.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.widget.EditText;

class SmsTextSaveClickListener implements DialogInterface.OnClickListener {

	private final EditText smsEditText;

	SmsTextSaveClickListener(final Preferences preferences, final EditText smsEditText) {
		this.preferences = preferences;
		this.smsEditText = smsEditText;
	}

	private final Preferences preferences;

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.preferences.prefsEditor.putString("video_contacts_sms_text", this.smsEditText.getText().toString()).apply();
	}

}
