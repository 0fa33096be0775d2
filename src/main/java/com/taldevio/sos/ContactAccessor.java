/*
 * Builds the ACTION_PICK intent for the contacts list and, for the contact URI that the picker
 * returns, runs three content-resolver queries. The first reads the contact's id and display name,
 * and the other two read phone numbers and e-mail addresses filtered by that id. Only the first
 * row of each query is used. The class keeps no state, so one shared instance serves every caller.
 */
package com.taldevio.sos;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Picks a contact from the address book and reads its name, first phone number and first e-mail
 * address.
 */
public class ContactAccessor {
	private static final ContactAccessor sInstance = new ContactAccessor();

	public static ContactAccessor getInstance() {
		return sInstance;
	}

	public Intent getPickContactIntent() {
		return new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
	}

	/**
	 * A field the contact does not have stays null.
	 */
	public ContactInfo loadContact(ContentResolver contentResolver, Uri contactUri) {
		ContactInfo contactInfo = new ContactInfo();
		// Stays -1 when the contact query returns no row, and the phone and e-mail queries then
		// filter on id -1.
		long contactId = -1;

		Cursor cursor = contentResolver.query(contactUri,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getLong(0);
				contactInfo.setDisplayName(cursor.getString(1));
			}
			cursor.close();
		}

		// Both follow-up queries bind this one argument into their "=?" selection.
		String[] args = { String.valueOf(contactId) };
		cursor = contentResolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.CONTACT_ID + "=?", args, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) contactInfo.setPhoneNumber(cursor.getString(0));
			cursor.close();
		}

		cursor = contentResolver.query(Email.CONTENT_URI, new String[] { Email.ADDRESS },
				Email.CONTACT_ID + "=?", args, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) contactInfo.setEmailAddr(cursor.getString(0));
			cursor.close();
		}

		return contactInfo;
	}
}
