/*
 * Change listener for the frame rate chooser. The "custom" choice opens a whole-number entry
 * dialog handled by FramerateInputListener with this object as owner. Any other choice updates the
 * summary from the value labels and saves the frame rate. The fields keep the chooser's base
 * entries, labels and values for that input listener.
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

class FrameratePreferenceListener implements Preference.OnPreferenceChangeListener {

	final CharSequence[] entries;
	final String currentValue;
	final String[] values;
	final Preferences preferences;
	final CharSequence[] entryValues;
	
	FrameratePreferenceListener(Preferences preferences, final CharSequence[] entries, final String currentValue, String[] values, CharSequence[] entryValues) {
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
			// Without a decimal flag only whole frame rates can be typed.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			builder.setView(textEntryView);
			builder.setTitle(preferences.getText(StringResources.Video_framerate)+" (fps)");
			builder.setCancelable(true);
			builder.setNegativeButton(StringResources.Cancel, null);			
			builder.setPositiveButton(StringResources.OK, new FramerateInputListener(this, editText));
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			preferences.setVideoFpsSummary(stringValue, values);
			preferences.setVideoFramerate(stringValue);
		}
		// False stops the framework from storing newValue itself; setVideoFramerate saves real
		// values, and "custom" is never saved.
		return false;		
	}
}
