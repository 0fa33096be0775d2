/*
 * Confirms the drop-off on a right swipe. It slides the given text out, commits driver_in_job as
 * false through the DropoffActivity's editor, then finishes the activity with a slide transition.
 */
package com.taldevio.activities;

import android.content.Context;
import android.widget.TextView;

import com.taldevio.lib.R;
import com.taldevio.util.ui.SwipeListener;
import com.taldevio.util.ui.ViewAnimator;

class SwipeToConfirmListener extends SwipeListener {
	final TextView view;
	final DropoffActivity activity;
	
	SwipeToConfirmListener(DropoffActivity activity, Context ctx, boolean useParentView, TextView view)
	{
		super(ctx, useParentView);
		this.activity=activity;
		this.view=view;
	}

	@Override
	public boolean onSwipeRight() {
		ViewAnimator.slideOutRight(activity, view, false);
		// commit writes synchronously, so the flag is stored before the activity finishes.
		activity.editor.putBoolean("driver_in_job", false).commit();
	    activity.finish();
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		return true;
	}
}
