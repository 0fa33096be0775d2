/*
 * Handles OK in the custom video bitrate dialog opened by BitratePreferenceListener, reading the
 * typed Mbps value from the shared EditText. A zero or unparseable value brings up dialog 7.
 * Otherwise a new value is appended to the ";"-separated custom_bps_vals preference and the
 * bitrate chooser is rebuilt, then the summary and stored bitrate are updated.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import app.util.AppUtil;
import app.util.FormatUtils;
import com.taldevio.lib.StringResources;

import java.util.Arrays;
import java.util.List;

class BitrateInputListener implements DialogInterface.OnClickListener {
	private final EditText et;
	private final BitratePreferenceListener owner;
	
	BitrateInputListener(BitratePreferenceListener owner, EditText et) {
		this.owner = owner;
		this.et = et;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// parseFloatOr yields 0 for text that does not parse, so empty input and "0" share the
		// error path.
		float newBitrate = FormatUtils.parseFloatOr(et.getText().toString(), 0);
		if (newBitrate == 0) {
			owner.preferences.showDialog(7);
		} else {
			final List<CharSequence> entries = Arrays.asList(owner.entries);
			// The float is compared as text, so typing "5" is looked up as "5.0"; only the base
			// entries captured by the owner are searched, not the stored custom list.
			if (!entries.contains(newBitrate+"")) {
				// append to list of custom values
				String newCustomValues = owner.preferences.prefs.getString("custom_bps_vals", owner.currentValue);
				// With no stored list the owner's currentValue is the starting text, and the
				// separator is added only when that text is non-empty, e.g. "2.5" plus 5 gives
				// "2.5;5.0".
				if (newCustomValues.length() > 0) {
					newCustomValues += ";";
				}
				newCustomValues += newBitrate;
				AppUtil.log("custom video bitrate(s): "+newCustomValues);
				owner.preferences.prefsEditor.putString("custom_bps_vals", newCustomValues).commit();
				// append to chooser entries and values
				final String[] customValuesSplit = newCustomValues.split(";");
				CharSequence[] combinedEntries = AppUtil.concatArrays(owner.values, owner.preferences.appendSuffix(customValuesSplit, " Mbps"));
				combinedEntries = AppUtil.concatArrays(combinedEntries, new CharSequence[] {owner.preferences.getText(StringResources.custom)});
				CharSequence[] combinedEntryValues = AppUtil.concatArrays(owner.entryValues, customValuesSplit);
				combinedEntryValues = AppUtil.concatArrays(combinedEntryValues, new CharSequence[] {"custom"});
				owner.preferences.videoBitratePref.setEntries(combinedEntries);
				owner.preferences.videoBitratePref.setEntryValues(combinedEntryValues);
			}
			// The bitrate summary depends on the current resolution, falling back to
			// Voyager.videoResValue when none is stored.
			String resValue = owner.preferences.prefs.getString("video_res", Voyager.videoResValue);
			owner.preferences.updateVideoBitrateSummary(resValue, newBitrate+"", owner.values);
			owner.preferences.setVideoBitrate(newBitrate+"");
		}
	}
}
