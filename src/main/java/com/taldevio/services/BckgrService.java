package com.taldevio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.camera.OverlayView;
import app.util.AppUtil;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.DrawableIds;

/**
 * Background mode: while Voyager is away, capture goes on through DRApp.runState on this service's
 * OverlayView preview, and floating buttons (OverlayBuilder) control it. Voyager starts and binds
 * it, and stops it when it comes back.
 */
public class BckgrService extends Service {

	DRApp app;
	Context context;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	WindowManager windowManager;
	LinearLayout buttonLayout;
	View rescueSpacer, lockSpacer, lockButton;
	ImageView micIcon, videoIcon, photoIcon;
	RelativeLayout videoHolder, photoHolder;
	TextView speedText;
	OverlayView viewfinder;
	boolean rescueEnabled, photoEnabled, exitEnabled, speedEnabled;
	int posX, posY, moveCount;
	float downX, downY, deltaX, deltaY;
	boolean dragging;
	/** Set from creation until destruction; Voyager starts the service only when it is not. */
	public boolean active;
	/** Switched off by BUTTONS_OFF until BUTTONS_ON. */
	private boolean buttonsOff;

	private final IBinder binder = new LocalBinder();
	private final Handler handler = new Handler();
	private final SpeedReceiver speedReceiver = new SpeedReceiver(this);

	public class LocalBinder extends Binder {
		public BckgrService getService() {
			return BckgrService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppUtil.log("BckgrService onCreate");
		app = (DRApp) getApplication();
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		speedEnabled = prefs.getBoolean("bckgr_speed", Voyager.bckgrSpeedDefault);
		viewfinder = new OverlayView(this, app);
		active = true;
		LocalBroadcastManager.getInstance(this).registerReceiver(speedReceiver, new IntentFilter("localbroadcast.gps_speed"));
		app.showStatusNotification(app.runState.rescueEnabled ? 5 : 6);
		handler.post(new OverlayBuilder(this));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without the app's capture state a restart by the system has nothing to run.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		AppUtil.log("BckgrService onDestroy");
		active = false;
		handler.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(speedReceiver);
		if (windowManager != null) {
			try {
				if (buttonLayout != null)
					windowManager.removeView(buttonLayout);
				// Inside buttonLayout with the viewfinder button, otherwise a window of its own.
				if (viewfinder.getParent() != null && viewfinder.getParent() != buttonLayout)
					windowManager.removeView(viewfinder);
			} catch (IllegalArgumentException e) {
				AppUtil.log("background buttons not attached: " + e.getMessage());
			}
		}
		super.onDestroy();
	}

	/** Video on/off: the video button and, with the rescue button enabled, the lock button. */
	public void updateVideoIcon(boolean on) {
		if (videoIcon != null)
			videoIcon.setImageResource(on ? DrawableIds.btn_video_on : DrawableIds.btn_video_off);
		if (lockButton != null && rescueEnabled) {
			lockButton.setVisibility(on ? View.VISIBLE : View.GONE);
			lockSpacer.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	/** Photo capture on/off. */
	public void updatePhotoIcon(boolean on) {
		if (photoIcon != null)
			photoIcon.setImageResource(on ? DrawableIds.btn_photo_on : DrawableIds.btn_photo_off);
	}

	/** Microphone on/off. */
	public void updateMicIcon(boolean on) {
		if (micIcon != null)
			micIcon.setImageResource(on ? DrawableIds.ic_mic_on : DrawableIds.ic_mic_off);
	}

	public void showButtons() {
		buttonsOff = false;
		if (buttonLayout != null)
			buttonLayout.setVisibility(View.VISIBLE);
	}

	public void hideButtons() {
		buttonsOff = true;
		if (buttonLayout != null)
			buttonLayout.setVisibility(View.GONE);
	}

	public boolean areButtonsOn() {
		return !buttonsOff;
	}

	/** An app screen became visible: the buttons step aside while it is. */
	public void activityStarted() {
		if (buttonLayout != null)
			buttonLayout.setVisibility(View.GONE);
	}

	/** The app's screens went away: the buttons come back unless they were switched off. */
	public void activityStopped() {
		if (buttonLayout != null && !buttonsOff)
			buttonLayout.setVisibility(View.VISIBLE);
	}
}
