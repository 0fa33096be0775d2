package com.taldevio.activities;

import android.content.DialogInterface;

/**
 * Stores the chosen storage path and its URI, then applies them.
 */
class ChoiceDialogClickListener implements DialogInterface.OnClickListener 	{
	final Preferences preferences;
	
	ChoiceDialogClickListener(Preferences p)
	{
		preferences=p;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int which)
	{
		preferences.selectedCardPath = preferences.cardPathItems[which];
    	
    	// cardUriItems may be null or shorter than the item list; in that case the URI is empty.
    	preferences.pickedStorageUri = (preferences.cardUriItems != null && preferences.cardUriItems.length > which) 
    									? preferences.cardUriItems[which] : "";
		preferences.applyCardPath();
	}
}
