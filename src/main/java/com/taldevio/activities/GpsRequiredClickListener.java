package com.taldevio.activities;

import android.view.View;
import android.widget.Toast;

import com.taldevio.lib.StringResources;

import app.util.GeoUtil;

/**
 * Centres the map on the marker only when the loaded track has points; otherwise it shows a toast.
 */
class GpsRequiredClickListener implements View.OnClickListener {
	final VideoPlay videoPlay;
	
	GpsRequiredClickListener(VideoPlay videoPlay)
	{
		this.videoPlay=videoPlay;
	}
	
	@Override
	public void onClick(View v) {
		// The track may be absent: hasNonZeroCoords answers false for missing sequences.
		if (GeoUtil.hasNonZeroCoords(videoPlay.latSeq, videoPlay.lonSeq))
		{
			videoPlay.centerOnMarkers(true);
		}
		else
        {
			Toast.makeText(videoPlay, StringResources.View_map_nogps, Toast.LENGTH_LONG).show();
        }
	}

}
