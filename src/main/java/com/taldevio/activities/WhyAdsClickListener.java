/*
 * Starts DisplayMsg from the PhotoView on each tap, with the id extra set to why_ads.
 */
package com.taldevio.activities;

import android.content.Intent;
import android.view.View;

class WhyAdsClickListener implements View.OnClickListener {
	final PhotoView photoView;
	
	WhyAdsClickListener(PhotoView photoView)
	{
		this.photoView=photoView;
	}
	
	@Override
	public void onClick(View v) {
		Intent msgIntent = new Intent(photoView, DisplayMsg.class);
    	msgIntent.putExtra("id", "why_ads");
    	photoView.startActivity(msgIntent);
	}
}
