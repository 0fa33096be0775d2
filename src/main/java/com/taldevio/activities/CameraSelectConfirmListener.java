/*
 * Asks the user to confirm a camera choice with a cancelable Yes/No alert built on the
 * CameraSelection activity. Yes hands control to a CameraSwitchListener that holds this listener;
 * No has no listener and only dismisses the dialog.
 */
package com.taldevio.activities;

import android.app.AlertDialog;
import android.view.View;

import com.taldevio.lib.StringResources;

class CameraSelectConfirmListener implements View.OnClickListener {
	final CameraSelection selection;
	
	CameraSelectConfirmListener(CameraSelection s)
	{
		selection=s;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(selection);
        builder.setMessage(StringResources.Are_you_sure);
        builder.setCancelable(true);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(StringResources.Yes, new CameraSwitchListener(this));
        builder.setNegativeButton(StringResources.No, null);
        AlertDialog alert = builder.create();
        alert.show();
	}
}
