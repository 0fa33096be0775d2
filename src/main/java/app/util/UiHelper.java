/*
 * Static helpers for views, covering screen orientation codes, translucent colours, pressed-state
 * and rounded-corner backgrounds, text styles, the variant's launcher icon, handler messages and
 * toasts. Several read shared DRApp state: the app context, appVariant and backgroundMode.
 * postMessage also depends on Voyager.mainThread being alive.
 */
package app.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.view.Gravity;
import android.view.Surface;
import android.widget.TextView;
import android.widget.Toast;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.R;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.DrawableIds;

public class UiHelper {

  public static int parseOrientation(String orientation) {
    // A null orientation throws a NullPointerException here, and any other unrecognised string,
    // including plain "land", falls through to landscape.
    if (orientation.equals("land_rev")) {
      return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    } else if (orientation.equals("port")) {
      return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    } else if (orientation.equals("port_rev")) {
      return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    } else {
      return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
  }

  public static int percentToAlphaColor(int percent) {
    // Maps 0..100 percent onto 0..255 and rounds up, then inverts it as alpha, so more percent
    // means more see-through black; for 40, a = ceil(102.0) = 102 and alpha = 153.
    int a = (int) Math.ceil((255d * percent) / 100d);
    return Color.argb(255 - a, 0, 0, 0);
  }

  public static StateListDrawable makeColorStateDrawable(int color) {
    int c = ContextCompat.getColor(DRApp.getAppContext(), R.color.dark_transparent_black);
    StateListDrawable states = new StateListDrawable();
    // A StateListDrawable uses the first state set that matches, so the pressed entry must come
    // before the empty set, which matches every state and would otherwise hide it.
    states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(c));
    states.addState(new int[] {}, new ColorDrawable(color));
    return states;
  }

  public static StateListDrawable makeRadialStateDrawable(int color, boolean whitePressed) {
    Resources res = DRApp.getAppContext().getResources();

    StateListDrawable states = new StateListDrawable();

    if (whitePressed) {
      // Only the pressed look changes with whitePressed; the resting background is always the flat
      // colour added below.
      states.addState(new int[] { android.R.attr.state_pressed },
          res.getDrawable(DrawableIds.btn_white_radial));
    } else {
      states.addState(new int[] { android.R.attr.state_pressed },
          res.getDrawable(DrawableIds.btn_red_radial));
    }

    states.addState(new int[] {}, new ColorDrawable(color));
    return states;
  }

  public static ShapeDrawable makeCornerDrawable(String corner, int color) {
    // The eight values are x/y radius pairs for top-left, top-right, bottom-right and bottom-left
    // in RoundRectShape order; "tl", for example, rounds only the bottom-right corner. Any other
    // string leaves this null, which gives square corners.
    float[] outerRadii = null;
    if (corner.equals("tl"))
      outerRadii = new float[] { 0f, 0f, 0f, 0f, 10f, 10f, 0f, 0f };
    else if (corner.equals("tc"))
      outerRadii = new float[] { 0f, 0f, 0f, 0f, 10f, 10f, 10f, 10f };
    else if (corner.equals("tr"))
      outerRadii = new float[] { 0f, 0f, 0f, 0f, 0f, 0f, 10f, 10f };
    else if (corner.equals("bl"))
      outerRadii = new float[] { 0f, 0f, 10f, 10f, 0f, 0f, 0f, 0f };
    else if (corner.equals("bc"))
      outerRadii = new float[] { 10f, 10f, 10f, 10f, 0f, 0f, 0f, 0f };
    else if (corner.equals("br"))
      outerRadii = new float[] { 10f, 10f, 0f, 0f, 0f, 0f, 0f, 0f };

    RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
    ShapeDrawable drawable = new ShapeDrawable(shape);
    drawable.getPaint().setColor(color);
    return drawable;
  }

  // Main icon for the current app variant
  public static int getMainIconRes() {
    // Variant values without a case, such as 2, get the default icon.
    switch (DRApp.appVariant) {
      case 1:
        return DrawableIds.voyager_pro_main_icon;
      case 3:
        return DrawableIds.navitrex_main_icon;
      case 4:
        return DrawableIds.driver_main_icon;
      case 5:
        return DrawableIds.sourcenext_main_icon;
      case 6:
        return DrawableIds.fleetup_main_icon;
      case 7:
        return DrawableIds.siyata_main_icon;
      default:
        return DrawableIds.voyager_main_icon;
    }
  }

  public static void applyTextStyle(TextView view, String style, String corner, int color) {
    int transparent = ContextCompat.getColor(view.getContext(), android.R.color.transparent);
    if (style.equals("small")) {
      view.setTextSize(11f);
      view.setBackgroundColor(transparent);
    } else if (style.equals("small_b")) {
      view.setTextSize(11f);
      // The "_b" styles draw a coloured background rounded per makeCornerDrawable, while the other
      // styles clear it to transparent; sizes are in scaled pixels.
      view.setBackgroundDrawable(makeCornerDrawable(corner, color));
    } else if (style.equals("large")) {
      view.setTextSize(14f);
      view.setBackgroundColor(transparent);
    } else if (style.equals("large_b")) {
      view.setTextSize(14f);
      view.setBackgroundDrawable(makeCornerDrawable(corner, color));
    } else {
      // An unrecognised style keeps the view's existing text size and only clears the background.
      view.setBackgroundColor(transparent);
    }
  }

  public static void postMessage(Handler h, int code, Object data) {
    // In background mode the main activity is brought back first, before the send check runs.
    if (DRApp.backgroundMode) {
      DRApp.returnToMainActivity("android.intent.action.MAIN");
    }

    Thread worker = Voyager.mainThread;
    // The message is dropped without notice if the handler is null or the main thread is missing
    // or finished; obtainMessage with data stores it in the message's obj field.
    if (worker != null && worker.isAlive() && h != null) {
      if (data != null)
        h.sendMessage(h.obtainMessage(code, data));
      else
        h.sendMessage(h.obtainMessage(code));
    }
  }

  public static void showToast(Context ctx, int resourceId) {
    final Toast toast = Toast.makeText(ctx, resourceId, Toast.LENGTH_LONG);

    if (toast == null)
      return;

    // The toast is centred only while the app is in the foreground; in background mode it keeps
    // the system's default position.
    if (!DRApp.backgroundMode)
      toast.setGravity(Gravity.CENTER, 0, 0);

    toast.show();
  }

  // Screen orientation to lock to, from the display rotation and the current configuration orientation
  public static int mapOrientationCode(int code, int orientation) {
    // For example, portrait with ROTATION_90 gives reverse portrait and landscape with
    // ROTATION_270 gives reverse landscape. An undefined configuration orientation falls through
    // to plain landscape.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      switch (code) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_270:
          return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        default:
          return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
      }
    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      switch (code) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_90:
          return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        default:
          return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
      }
    }
    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
  }
}
