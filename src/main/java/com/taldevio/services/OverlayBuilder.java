/*
 * Builds the floating row of control buttons from the background preferences and adds it to the
 * window manager. Each enabled feature inflates one button from the small or large layout, wires
 * its click and long-click listeners, and appends it to one LinearLayout, with thin gray
 * separators between neighbours. Views that other code uses, such as icons, holders, the lock
 * button, spacers and the speed text, are stored on the service. The window is placed either by
 * gravity or by a stored pixel offset. The viewfinder view goes either into the row or into its
 * own one-pixel window. run() reads service.viewfinder and service.prefs, so both must be set
 * before it runs.
 */
package com.taldevio.services;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.AppUtil;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DrawableIds;
import com.taldevio.lib.R;
import com.taldevio.lib.ViewIds;
import com.taldevio.util.ui.ViewAnimator;

import java.util.Random;

class OverlayBuilder implements Runnable {

	final BckgrService service;

	OverlayBuilder(BckgrService service){
		this.service = service;
	}

	@Override
	public void run() {
		// The window manager is fetched once and kept on the service, where later builds and
		// DragTouchListener reuse it.
		if (service.windowManager==null)
			service.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		boolean videoEnabled = service.prefs.getBoolean("bckgr_video", Voyager.bckgrVideoDefault);
		boolean wrnEnabled = service.prefs.getBoolean("bckgr_mic", Voyager.bckgrMicDefault);
		service.rescueEnabled = service.prefs.getBoolean("bckgr_rescue", Voyager.bckgrRescueDefault);
		service.photoEnabled = service.prefs.getBoolean("bckgr_photo", Voyager.bckgrPhotoDefault);
		service.exitEnabled = service.prefs.getBoolean("bckgr_exit", Voyager.bckgrExitDefault);
		boolean vfEnabled = service.prefs.getBoolean("bckgr_viewfinder", Voyager.bckgrViewfinderDefault);
		boolean allowMove = service.prefs.getBoolean("bckgr_move", Voyager.bckgrMoveDefault);
		String showPos = service.prefs.getString("bckgr_horiz", Voyager.defaultTextGravity);
		String vertAlign = service.prefs.getString("bckgr_vert", Voyager.defaultVerticalAlign);
		String group = service.prefs.getString("bckgr_group", Voyager.bckgrGroupDefault);
		String size = service.prefs.getString("bckgr_size", Voyager.defaultScreenSize);
		int baseLayout;
		int buttonSize;
		int width, height;
		// The button size scales service.app.batteryLevel: a level of 1.0 gives 60 for "small" and
		// 90 otherwise. Any size value other than "small" uses the large layout.
		if (size.equals("small")) {
			buttonSize = (int) Math.round(service.app.batteryLevel * 60.0);
			baseLayout = R.layout.bckgr_btn_small;
		}
		else {
			buttonSize = (int) Math.round(service.app.batteryLevel * 90.0);
			baseLayout = R.layout.bckgr_btn_large;
		}
		// An unknown showPos value keeps LEFT.
		int gravity = Gravity.LEFT;
		if (showPos.equals("left"))
			gravity = Gravity.LEFT;
		else if (showPos.equals("center"))
			gravity = Gravity.CENTER_HORIZONTAL;
		else if (showPos.equals("right"))
			gravity = Gravity.RIGHT;
		// A specific position or a movable overlay replaces the chosen gravity with LEFT plus the
		// stored x offset. A non-numeric stored value makes parseInt throw out of run.
		if (showPos.equals("specific") || allowMove) {
			service.posX = Integer.parseInt(service.prefs.getString("bckgr_horiz_dist", "0"));
			gravity = Gravity.LEFT;
		} else
			service.posX = 0;
		int vertGravity;
		// Any value other than "middle", such as "top", starts as TOP; "bottom" is checked
		// separately afterwards.
		if (vertAlign.equals("middle"))
			vertGravity = Gravity.CENTER_VERTICAL;
		else
			vertGravity = Gravity.TOP;
		if (vertAlign.equals("bottom"))
			vertGravity = Gravity.BOTTOM;
		// The same override applies to y, so a stored or dragged position is measured from the
		// top-left corner, matching the gravity DragTouchListener uses.
		if (vertAlign.equals("specific") || allowMove) {
			service.posY = Integer.parseInt(service.prefs.getString("bckgr_vert_dist", "0"));
			vertGravity = Gravity.TOP;
		} else
			service.posY = 0;
		service.buttonLayout = new LinearLayout(service.context);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		service.buttonLayout.setLayoutParams(params);
		// separators are thin lines across the button row or column
		if (group.equals("horiz")) {
			// Horizontal rows get separators 1 px wide and one button tall; vertical columns get
			// button-wide separators 1 px tall.
			service.buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			width = 1;
			height = buttonSize;
		} else {
			service.buttonLayout.setOrientation(LinearLayout.VERTICAL);
			width = buttonSize;
			height = 1;
		}
		int layoutType;
		// API 26 and later need TYPE_APPLICATION_OVERLAY for app overlay windows; older releases
		// use TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= 26)
			layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		else
			layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		LayoutInflater li = (LayoutInflater) service.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View btn;
		ImageView img;
		View separator1 = new View(service.context);
		// rescueSpacer and lockSpacer are kept on the service, while separator1 and separator2
		// stay local to this build.
		service.rescueSpacer = new View(service.context);
		service.lockSpacer = new View(service.context);
		View separator2 = new View(service.context);
		separator1.setBackgroundColor(Color.GRAY);
		separator1.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		service.rescueSpacer.setBackgroundColor(Color.GRAY);
		service.rescueSpacer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		service.lockSpacer.setBackgroundColor(Color.GRAY);
		service.lockSpacer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		separator2.setBackgroundColor(Color.GRAY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		// The drag handle is built only when moving is allowed and at least one other button or
		// the viewfinder will be present, so it is not shown alone.
		if (allowMove && (videoEnabled || wrnEnabled || (service.app.runState.rescueEnabled && service.rescueEnabled) || service.photoEnabled || service.exitEnabled || vfEnabled || service.speedEnabled)) {
			View separator3 = new View(service.context);
			separator3.setBackgroundColor(Color.GRAY);
			separator3.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			btn = li.inflate(baseLayout, null);
			RelativeLayout dragBtn = btn.findViewById(ViewIds.btn_holder);
			dragBtn.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The drag button hides the normal image and shows the drag icon. That icon is the
			// view DragTouchListener swaps between the move icon and the main icon.
			img = btn.findViewById(ViewIds.btn_img);
			img.setVisibility(View.GONE);
			img = btn.findViewById(ViewIds.drag_icon);
			img.setVisibility(View.VISIBLE);
			service.buttonLayout.addView(btn);
			// Once a drag has been saved, the handle starts faded out; DragTouchListener fades it
			// in on each press.
			if (service.prefs.getBoolean("bckgr_drag_seen", false))
				ViewAnimator.fadeOut(service.context, btn, true);
			btn.setOnClickListener(new DragButtonClickListener(this));
			btn.setOnTouchListener(new DragTouchListener(this, img, btn, layoutType));
			service.buttonLayout.addView(separator3);
		}
		if (wrnEnabled) {
			btn = li.inflate(baseLayout, null);
			service.micIcon = btn.findViewById(ViewIds.btn_img);
			String soundMode = service.prefs.getString("video_sound2", Voyager.videoSoundDefault);
			// The saved sound mode sets micOn, true only for "bg", until MicClickListener sets
			// pendingStop. After that, the current micOn survives rebuilds.
			if (!service.app.pendingStop)
				service.app.micOn = soundMode.equals("bg");
			AppUtil.log("microphone: " + soundMode + ", " + service.app.pendingStop + ", " + service.app.micOn);
			service.updateMicIcon(service.app.micOn);
			service.buttonLayout.addView(btn);
			// A separator is added only when a later button in the fixed order (mic, video, lock,
			// photo, exit) may follow.
			if (videoEnabled || service.rescueEnabled || service.photoEnabled || service.exitEnabled)
				service.buttonLayout.addView(separator1);
			btn.setOnClickListener(new MicClickListener(this));
			btn.setOnLongClickListener(new MicLongClickListener(this));
		}
		if (videoEnabled) {
			btn = li.inflate(baseLayout, null);
			service.videoHolder = btn.findViewById(ViewIds.btn_holder);
			service.videoIcon = btn.findViewById(ViewIds.btn_img);
			// The video icon reflects runState.rescueEnabled, the same flag VideoClickListener
			// tests to decide between stop and start.
			service.updateVideoIcon(service.app.runState.rescueEnabled);
			service.buttonLayout.addView(btn);
			if (service.rescueEnabled || service.photoEnabled || service.exitEnabled)
				service.buttonLayout.addView(service.rescueSpacer);
			btn.setOnClickListener(new VideoClickListener(this));
			btn.setOnLongClickListener(new VideoLongClickListener(this));
		}
		// The lock button is always built and added. Only its visibility, and that of lockSpacer,
		// depends on both rescue flags; lockSpacer is added only when photo or exit follow.
		service.lockButton = li.inflate(baseLayout, null);
		img = service.lockButton.findViewById(ViewIds.btn_img);
		img.setImageResource(DrawableIds.btn_lock);
		service.buttonLayout.addView(service.lockButton);
		if (service.photoEnabled || service.exitEnabled)
			service.buttonLayout.addView(service.lockSpacer);
		service.lockButton.setOnClickListener(new LockClickListener(this));
		service.lockButton.setOnLongClickListener(new LockLongClickListener(this));
		if (service.app.runState.rescueEnabled && service.rescueEnabled) {
			service.lockButton.setVisibility(View.VISIBLE);
			service.lockSpacer.setVisibility(View.VISIBLE);
		} else {
			service.lockButton.setVisibility(View.GONE);
			service.lockSpacer.setVisibility(View.GONE);
		}
		if (service.photoEnabled) {
			btn = li.inflate(baseLayout, null);
			service.photoHolder = btn.findViewById(ViewIds.btn_holder);
			service.photoIcon = btn.findViewById(ViewIds.btn_img);
			service.updatePhotoIcon(service.app.runState.photoCapturing);
			service.buttonLayout.addView(btn);
			if (service.exitEnabled)
				service.buttonLayout.addView(separator2);
			btn.setOnClickListener(new PhotoClickListener(this));
			btn.setOnLongClickListener(new MainLongClickListener(this));
		}
		if (service.exitEnabled) {
			btn = li.inflate(baseLayout, null);
			img = btn.findViewById(ViewIds.btn_img);
			img.setImageResource(DrawableIds.ic_close_circle);
			service.buttonLayout.addView(btn);
			btn.setOnClickListener(new StopAppClickListener(this));
			btn.setOnLongClickListener(new ExitLongClickListener(this));
		}
		if (vfEnabled) {
			// Inside the row, the viewfinder becomes a square of buttonSize on each side.
			params = new WindowManager.LayoutParams(buttonSize, buttonSize,
					layoutType,
					40, -3);
			service.buttonLayout.addView(service.viewfinder, params);
			service.viewfinder.setOnClickListener(new ViewfinderClickListener(this));
			service.viewfinder.setOnLongClickListener(new ViewfinderLongClickListener(this));
		}
		if (service.speedEnabled) {
			// The speed button shows text instead of an image; SpeedReceiver writes the value into
			// speedText.
			btn = li.inflate(baseLayout, null);
			RelativeLayout speedBtn = btn.findViewById(ViewIds.btn_holder);
			speedBtn.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			img = btn.findViewById(ViewIds.btn_img);
			img.setVisibility(View.GONE);
			service.speedText = btn.findViewById(ViewIds.speed);
			service.speedText.setVisibility(View.VISIBLE);
			service.buttonLayout.addView(btn);
			btn.setOnClickListener(new SpeedClickListener(this));
			btn.setOnLongClickListener(new SpeedLongClickListener(this));
		}
		try {
			if (service.windowManager!=null) {
				// posX and posY act as offsets from the gravity corner and are 0 unless a specific
				// or movable position applies.
				WindowManager.LayoutParams lp_bckgr = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						service.posX, service.posY,
						layoutType, 40, -3);
				lp_bckgr.gravity = gravity | vertGravity;
				service.windowManager.addView(service.buttonLayout, lp_bckgr);
			}
			if (!vfEnabled && service.windowManager!=null) {
				// Without the viewfinder button, the viewfinder is still attached as a 1x1 window
				// at a random offset of 0 to 99 on each axis.
				Random rnd = new Random();
				WindowManager.LayoutParams params_vf = new WindowManager.LayoutParams(
						1, 1, rnd.nextInt(100), rnd.nextInt(100),
						layoutType, 40, -3);
				service.windowManager.addView(service.viewfinder, params_vf);
			}
		} catch (Exception e) {
			// Any failure to add the windows, such as a missing overlay permission, stops video and
			// photos. The viewfinder setup below still runs.
			AppUtil.log("permission denied for background buttons");
			service.app.runState.stopVideoPhoto();
		}
		// setupOverlay runs even when adding the windows failed or the window manager was null.
		service.viewfinder.setupOverlay();
		// An app screen that came up before the buttons were built hides them now; the flag is
		// cleared so that the screen's onStop brings them back.
		if (service.app.screenStarted) {
			service.activityStarted();
			service.app.screenStarted = false;
		}
	}
}
