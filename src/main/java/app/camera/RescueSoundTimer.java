/*
 * A countdown that does its work only at the end: it stops the recorder's rescue ringtone if one
 * exists and is still playing, and ticks do nothing.
 */
package app.camera;

import android.os.CountDownTimer;

import app.util.AppUtil;

class RescueSoundTimer extends CountDownTimer
{
	final CaptureManager recorder;

	RescueSoundTimer(
		final CaptureManager recorder,
		final long millisInFuture,
		final long countDownInterval)
	{
		super (millisInFuture, countDownInterval);
		this.recorder = recorder;
	}

	@Override
	public void onFinish ()
	{
    	if (this.recorder.rescueRingtone != null && this.recorder.rescueRingtone.isPlaying ())
    	{
    		AppUtil.log ("playRescueSound stop");
    		this.recorder.rescueRingtone.stop ();
    	}
	}

	@Override
	public void onTick (long millisUntilFinished)
	{
	}
}
