/*
 * Responds to any button of its dialog, whatever which is, by calling stopWarning on the Voyager
 * activity.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

class ResumeDialogClickListener implements DialogInterface.OnClickListener 	{
	final Voyager voyager;
	
	ResumeDialogClickListener(Voyager voyager)
	{
		this.voyager=voyager;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int which)
	{
		voyager.stopWarning();
	}
}
