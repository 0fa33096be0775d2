/*
 * Handles OK in the custom frame rate dialog opened by FrameratePreferenceListener, following the
 * bitrate flow with whole numbers. Zero or unparseable input brings up dialog 1. A rate not among
 * the owner's base entries is appended to the ";"-separated custom_fps_vals preference, and the
 * chooser is rebuilt with " fps" labels and a trailing "custom" item. The summary and stored frame
 * rate are then set.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import app.util.AppUtil;
import app.util.FormatUtils;
import com.taldevio.lib.StringResources;

import java.util.Arrays;
import java.util.List;

class FramerateInputListener implements DialogInterface.OnClickListener {
	private final EditText et;
	private final FrameratePreferenceListener owner;
	
	FramerateInputListener(FrameratePreferenceListener owner, EditText et) {
		this.owner = owner;
		this.et = et;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int newFramerate = FormatUtils.parseIntOr(et.getText().toString(), 0);
		if (newFramerate == 0) {
			owner.preferences.showDialog(1);
		} else {
			final List<CharSequence> entries = Arrays.asList(owner.entries);
			// Integers print without a decimal point, so typing "25" matches a base entry "25"
			// directly.
			if (!entries.contains(newFramerate+"")) {
				// append to list of custom values
				String newCustomValues = owner.preferences.prefs.getString("custom_fps_vals", owner.currentValue);
				// For example, stored "24" plus 60 gives "24;60"; with nothing stored, the owner's
				// currentValue is the starting text.
				if (newCustomValues.length() > 0) {
					newCustomValues += ";";
				}
				newCustomValues += newFramerate;
				AppUtil.log("custom video framerate(s): "+newCustomValues);
				owner.preferences.prefsEditor.putString("custom_fps_vals", newCustomValues).commit();
				// append to chooser entries and values
				final String[] customValuesSplit = newCustomValues.split(";");
				CharSequence[] combinedEntries = AppUtil.concatArrays(owner.values, owner.preferences.appendSuffix(customValuesSplit, " fps"));
				combinedEntries = AppUtil.concatArrays(combinedEntries, new CharSequence[] {owner.preferences.getText(StringResources.custom)});
				CharSequence[] combinedEntryValues = AppUtil.concatArrays(owner.entryValues, customValuesSplit);
				combinedEntryValues = AppUtil.concatArrays(combinedEntryValues, new CharSequence[] {"custom"});
				owner.preferences.videoFrameratePref.setEntries(combinedEntries);
				owner.preferences.videoFrameratePref.setEntryValues(combinedEntryValues);
			}
			owner.preferences.setVideoFpsSummary(newFramerate+"", owner.values);
			owner.preferences.setVideoFramerate(newFramerate+"");
		}
	}
}
