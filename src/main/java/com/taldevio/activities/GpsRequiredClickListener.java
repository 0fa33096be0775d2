package com.taldevio.activities;

import android.view.View;
import android.widget.Toast;

import com.taldevio.lib.Lang;

/**
 * Shows the map only when the loaded track has points; otherwise it shows a toast.
 */
class GpsRequiredClickListener implements View.OnClickListener {
	final VideoPlay videoPlay;
	
	GpsRequiredClickListener(VideoPlay videoPlay)
	{
		this.videoPlay=videoPlay;
	}
	
	@Override
	public void onClick(View v) {
		// The null check must come first, because the track may be absent.
		if (videoPlay.gpsTrack != null && videoPlay.gpsTrack.hasPoints())
		{
			videoPlay.showMap(true);
		}
		else
        {
			Toast.makeText(videoPlay, Lang.View_map_nogps, Toast.LENGTH_LONG).show();
        }
	}

}
