package com.taldevio.util.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taldevio.lib.R;

/**
 * Short show/hide animations of the floating buttons and the swipe bars.
 */
public class ViewAnimator {
    /** A dimmed view keeps this much of its opacity and stays usable. */
    private static final float DIM_ALPHA = 0.3f;
    private static final long DURATION = 300;

    /** Shows the view, fading up to full from dim (fromDim) or from nothing. */
    public static void fadeIn(Context context, View view, boolean fromDim) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(fromDim ? DIM_ALPHA : 0f, 1f);
        fade.setDuration(DURATION);
        fade.setFillAfter(true);
        view.startAnimation(fade);
    }

    /** Fades the view down to dim and leaves it there (dimOnly), or fades it away and removes it. */
    public static void fadeOut(Context context, final View view, boolean dimOnly) {
        AlphaAnimation fade = new AlphaAnimation(1f, dimOnly ? DIM_ALPHA : 0f);
        fade.setDuration(DURATION);
        if (dimOnly) {
            fade.setFillAfter(true);
        } else {
            fade.setAnimationListener(new HideWhenDone(view));
        }
        view.startAnimation(fade);
    }

    /** Slides the view out to the right; it stays out (stayOut) or is back in place once done. */
    public static void slideOutRight(Context context, View view, boolean stayOut) {
        Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
        slide.setFillAfter(stayOut);
        view.startAnimation(slide);
    }

    private static final class HideWhenDone implements Animation.AnimationListener {
        private final View view;

        HideWhenDone(View view) {
            this.view = view;
        }

        public void onAnimationStart(Animation animation) {}

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
        }
    }
}
