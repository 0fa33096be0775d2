/*
 * Handles OK in the custom resolution dialog, reading width and height from the view inflated by
 * ResolutionPreferenceListener. A zero or unparseable side brings up dialog 1. Otherwise the pair
 * becomes a "WxH" string with the larger side first. When the owner's resolutions don't already
 * hold it, it is appended to the ";"-separated custom_res_vals preference and the resolution
 * chooser's entries and values are rebuilt. The summary and the stored resolution are then
 * updated.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.util.AppUtil;
import app.util.FormatUtils;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;

import java.util.Arrays;
import java.util.List;

class CustomResolutionListener implements DialogInterface.OnClickListener {
	private final View view;
	private final ResolutionPreferenceListener owner;
	
	CustomResolutionListener(ResolutionPreferenceListener owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EditText editText1 = (EditText)view.findViewById(ViewIds.et_width);
		EditText editText2 = (EditText)view.findViewById(ViewIds.et_height);
		final int width = FormatUtils.parseIntOr(editText1.getText().toString(), 0);
		final int height = FormatUtils.parseIntOr(editText2.getText().toString(), 0);
		if (width == 0 || height == 0) {
			owner.preferences.showDialog(1);
			return;
		}
		// put the larger dimension first
		final String resolution;
		// Example: 720 by 1280 and 1280 by 720 both give "1280x720", so orientation never yields
		// two entries; equal sides take the else branch.
		if (width > height) {
			resolution = width+"x"+height;
		} else {
			resolution = height+"x"+width;
		}
		final List<CharSequence> resolutions = Arrays.asList(owner.resolutions);
		if (!resolutions.contains(resolution)) {
			// append to list of custom values
			String newCustomValues = owner.preferences.prefs.getString("custom_res_vals", owner.currentValue);
			// A missing key starts from the owner's currentValue, and the separator is skipped
			// only while the list is empty.
			if (newCustomValues.length() > 0) {
				newCustomValues += ";";
			}
			newCustomValues += resolution;
			AppUtil.log("custom video resolution(s): "+newCustomValues);
			owner.preferences.prefsEditor.putString("custom_res_vals", newCustomValues).commit();
			// append to chooser entries and values
			final String[] customValuesSplit = newCustomValues.split(";");
			// Both rebuilt arrays end with the custom strings followed by the "custom" item, so
			// that choice stays last in the chooser.
			CharSequence[] combinedEntries = AppUtil.concatArrays(owner.values, customValuesSplit);
			combinedEntries = AppUtil.concatArrays(combinedEntries, new CharSequence[] {owner.preferences.getText(StringResources.custom)});
			CharSequence[] combinedEntryValues = AppUtil.concatArrays(owner.entries, customValuesSplit);
			combinedEntryValues = AppUtil.concatArrays(combinedEntryValues, new CharSequence[] {"custom"});
			owner.preferences.videoResPref.setEntries(combinedEntries);
			owner.preferences.videoResPref.setEntryValues(combinedEntryValues);
		}
		owner.preferences.updateCardPathSummary(resolution, owner.values);
		owner.preferences.setVideoResolution(resolution, owner.entryValues);
	}
}
