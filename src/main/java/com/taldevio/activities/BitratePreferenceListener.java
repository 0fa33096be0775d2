/*
 * Change listener for the video bitrate chooser. Picking "custom" opens a decimal number entry
 * dialog whose OK button is handled by BitrateInputListener with this object as owner. Any other
 * choice updates the summary for the stored video_res and saves the bitrate directly. The fields
 * hold the chooser's base entries, labels and values so the input listener can rebuild the list
 * after a custom value is added.
 */
package com.taldevio.activities;

import android.app.AlertDialog;
import android.preference.Preference;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;

class BitratePreferenceListener implements Preference.OnPreferenceChangeListener {

	final CharSequence[] entries;
	final String currentValue;
	final String[] values;
	final Preferences preferences;
	final CharSequence[] entryValues;
	
	BitratePreferenceListener(Preferences preferences, final CharSequence[] entries, final String currentValue, String[] values, CharSequence[] entryValues) {
		this.preferences = preferences;
		this.entries = entries;
		this.currentValue = currentValue;
		this.values = values;
		this.entryValues = entryValues;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final String stringValue = newValue.toString();
		if (stringValue.equals("custom")) {
		    final AlertDialog.Builder builder = new AlertDialog.Builder(preferences);			    
		    final LayoutInflater factory = LayoutInflater.from(preferences);
			final View textEntryView = factory.inflate(R.layout.dialog_textedit, null);			
			final EditText editText = (EditText)textEntryView.findViewById(ViewIds.editable_text);
			// The decimal flag lets fractional rates such as 2.5 Mbps be typed.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			builder.setView(textEntryView);
			builder.setTitle(preferences.getText(StringResources.Video_bitrate)+" (Mbps)");
			builder.setCancelable(true);
			builder.setNegativeButton(StringResources.Cancel, null);			
			builder.setPositiveButton(StringResources.OK, new BitrateInputListener(this, editText));
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			String resValue = preferences.prefs.getString("video_res", Voyager.videoResValue);
			preferences.updateVideoBitrateSummary(resValue, stringValue, values);
			preferences.setVideoBitrate(stringValue);
		}
		// Returning false keeps the framework from storing newValue; values are saved only through
		// setVideoBitrate, so the "custom" marker itself is never stored.
		return false;		
	}
}
