package com.taldevio.activities;

import android.view.View;
import android.widget.TextView;

import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;

/**
 * Reveals the invitation text under the ad once it has loaded.
 */
class AdLoadedListener extends com.google.android.gms.ads.AdListener {
	final DisplayMsg msg;
	
	AdLoadedListener(DisplayMsg msg)
	{
		super();
		this.msg=msg;
	}
	
	@Override
    public void onAdLoaded() {
		TextView text = (TextView)msg.findViewById(ViewIds.ad_text);
		text.setVisibility(View.VISIBLE);
		text.setText(StringResources.Ads_answer_invite);
    }
}
