package com.taldevio.activities;

import android.content.Intent;
import android.preference.Preference;
import android.provider.ContactsContract;

import com.taldevio.lib.StringResources;

/**
 * Launches the system contact picker when the user toggles a contact item to checked,
 * or shows the not-set summary when the item is toggled to unchecked.
 */
class ContactPickChangeListener implements Preference.OnPreferenceChangeListener {

	private final Preferences preferences;

	private final String pendingValue;
	private final String pendingKey;

	ContactPickChangeListener(final Preferences preferences, final String pendingKey, final String pendingValue) {
		this.preferences = preferences;
		this.pendingKey = pendingKey;
		this.pendingValue = pendingValue;
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {

		// The preference is a checkbox, so the new value is always a Boolean.
		final boolean checked = (Boolean) newValue;

		// The pending key and value are stored before the picker starts, so they are still there
		// when its result comes back under request code 4.
		if (checked) {
			preferences.pickedContactName = pendingKey;
			preferences.pickedContactNumber = pendingValue;
			final Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			// This MIME type limits the picker to phone number rows rather than whole contacts.
			pickIntent.setType("vnd.android.cursor.dir/phone_v2");
			preferences.startActivityForResult(pickIntent, 4);
		} else {
			preference.setSummary(StringResources.not_set);
		}

		// Both branches accept the change, so the checkbox keeps its new state.
		return true;
	}

} // ContactPickChangeListener
