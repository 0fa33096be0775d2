/*
 * Change listener for the video resolution chooser. "custom" opens the width and height dialog
 * handled by CustomResolutionListener with this object as owner. Any other choice updates the
 * summary through updateCardPathSummary and is stored with setVideoResolution. The resolutions,
 * values, entries and entryValues are kept for that dialog listener, which checks and rebuilds the
 * chooser from them.
 */
package com.taldevio.activities;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;

import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;

class ResolutionPreferenceListener implements Preference.OnPreferenceChangeListener {

	final CharSequence[] resolutions;
	final String currentValue;
	final String[] values;
	final CharSequence[] entries;
	final String[] entryValues;
	final Preferences preferences;
	
	ResolutionPreferenceListener(Preferences preferences, final CharSequence[] resolutions, final String currentValue, String[] values, CharSequence[] entries, String[] entryValues) {
		this.preferences = preferences;
		this.resolutions = resolutions;
		this.currentValue = currentValue;
		this.values = values;
		this.entries = entries;
		this.entryValues = entryValues;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final String stringValue = newValue.toString();
		if (stringValue.equals("custom")) {
		    final AlertDialog.Builder builder = new AlertDialog.Builder(preferences);			    
		    final LayoutInflater factory = LayoutInflater.from(preferences);
			final View textEntryView = factory.inflate(R.layout.dialog_custom_resolution, null);
			builder.setView(textEntryView);
			builder.setTitle(StringResources.Video_res);
			builder.setCancelable(true);
			builder.setNegativeButton(StringResources.Cancel, null);			
			// The whole inflated view is passed on so the OK handler can find both size fields in
			// it.
			builder.setPositiveButton(StringResources.OK, new CustomResolutionListener(this, textEntryView));
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			preferences.updateCardPathSummary(stringValue, values);
			preferences.setVideoResolution(stringValue, entryValues);
		}
		// Returning false leaves storage to setVideoResolution, so the "custom" marker is never
		// saved as the resolution.
		return false;		
	}
}
