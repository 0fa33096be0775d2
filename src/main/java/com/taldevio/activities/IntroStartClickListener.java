/*
 * Start button handler for the intro screen: hides the pressed button and shows the text view. If
 * the box is ticked it records that the intro should be hidden, then it opens Voyager and finishes
 * the intro activity.
 */
package com.taldevio.activities;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class IntroStartClickListener implements View.OnClickListener {
	private final IntroActivity activity;
	private final TextView textView;
	private final CheckBox checkBox;
	
	IntroStartClickListener(IntroActivity activity, TextView textView, CheckBox checkBox) {
		this.activity = activity;
		this.textView = textView;
		this.checkBox = checkBox;
	}
	
	@Override
	public void onClick(View v) {
		v.setVisibility(View.INVISIBLE);
		textView.setVisibility(View.VISIBLE);
        if (checkBox.isChecked()) {
        	IntroActivity.setIntroHidden();
        }
	    activity.startActivity(new Intent(activity, Voyager.class));                     
		// Finishing keeps Back from returning to the intro screen.
		activity.finish();
	}
}
