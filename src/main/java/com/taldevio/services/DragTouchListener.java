/*
 * Lets the user move the floating button window by dragging its drag button. A press records the
 * start point and shared drag state on the service. Once enough move events arrive, the window
 * follows the finger. On release, the clamped position is saved in preferences, which
 * OverlayBuilder reads as the start position on the next build. Until ten moves have arrived, the
 * touch is left unconsumed so the click listener still gets taps.
 */
package com.taldevio.services;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.util.AppUtil;
import app.util.UiHelper;

import com.taldevio.lib.DrawableIds;
import com.taldevio.util.ui.ViewAnimator;

class DragTouchListener implements View.OnTouchListener {

	final OverlayBuilder overlay;
	final ImageView icon;
	final View button;
	final int layoutType;

	DragTouchListener(OverlayBuilder overlay, ImageView icon, View button, int layoutType){
		this.overlay = overlay;
		this.icon = icon;
		this.button = button;
		this.layoutType = layoutType;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			overlay.service.downX = event.getRawX();
			overlay.service.downY = event.getRawY();
			icon.setImageResource(DrawableIds.move_icon);
			// dragging starts true and means the touch still counts as a tap; it turns false once
			// moveCount reaches ten.
			overlay.service.moveCount = 0;
			overlay.service.dragging = true;
			overlay.service.deltaY = 0;
			overlay.service.deltaX = 0;
			ViewAnimator.fadeIn(overlay.service.context, button, true);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			overlay.service.deltaX = event.getRawX() - overlay.service.downX;
			overlay.service.deltaY = event.getRawY() - overlay.service.downY;
			++overlay.service.moveCount;
			// only after several move events the touch moves the buttons instead of counting as a click
			if (overlay.service.moveCount >= 10) {
				overlay.service.dragging = false;
				// The window goes to the saved position plus the offset from the down point, e.g.
				// posX 50 with deltaX 30.7 gives x 80, since the cast drops the fraction.
				WindowManager.LayoutParams lp_bckgr = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						overlay.service.posX + (int) overlay.service.deltaX, overlay.service.posY + (int) overlay.service.deltaY,
						layoutType, 40, -3);
				lp_bckgr.gravity = Gravity.TOP | Gravity.LEFT;

				try {
					if (overlay.service.windowManager!=null)
						overlay.service.windowManager.updateViewLayout(overlay.service.buttonLayout, lp_bckgr);
				}
				catch (Exception e){
					e.printStackTrace();
					AppUtil.log("exception encountered with background buttons: " + e.getMessage());
				}
			}
		}

		// A tap that ends before the tenth move skips saving; negative positions are clamped, e.g.
		// posX 10 with deltaX -40 becomes 0.
		if (event.getAction() == MotionEvent.ACTION_UP && !overlay.service.dragging) {
			overlay.service.posX += (int) overlay.service.deltaX;
			overlay.service.posY += (int) overlay.service.deltaY;
			if (overlay.service.posX < 0)
				overlay.service.posX = 0;
			if (overlay.service.posY < 0)
				overlay.service.posY = 0;
			// Positions are stored as strings because OverlayBuilder reads them back with
			// Integer.parseInt; bckgr_drag_seen makes later builds start the drag button faded
			// out.
			overlay.service.prefsEditor.putString("bckgr_horiz_dist", "" + overlay.service.posX);
			overlay.service.prefsEditor.putString("bckgr_vert_dist", "" + overlay.service.posY);
			overlay.service.prefsEditor.putBoolean("bckgr_drag_seen", true);
			overlay.service.prefsEditor.commit();
			icon.setImageResource(UiHelper.getMainIconRes());
			ViewAnimator.fadeOut(overlay.service.context, button, true);
		}
		// Returning false while the touch is still a tap lets the view's click handling run
		// DragButtonClickListener.
		return !overlay.service.dragging;
	}
}
