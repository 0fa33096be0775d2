package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;

/*
 * Restarts the app automatically when the device boots, if enabled in settings. 
 */
public class BootReceiver {

    /**
     * Acts only when "auto_boot" is on; when it was never set, Voyager.autoBootDefault is the
     * default. Boot actions start activityClass unless Voyager.mainThread is alive, and
     * ACTION_USER_PRESENT sets DRApp.defaultEnabled back to true.
     */
    public static void handleBootEvent(Context context, String action, Class<?> activityClass) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("auto_boot", Voyager.autoBootDefault)) {

            if (action.equals("android.intent.action.BOOT_COMPLETED")
                    || action.equals("android.intent.action.QUICKBOOT_POWERON")
                    || action.equals("com.htc.intent.action.QUICKBOOT_POWERON")) {

                if (Voyager.mainThread != null && Voyager.mainThread.isAlive()) {
                    AppUtil.log("BootReceiver: app already running");
                } else {
                    DRApp.defaultEnabled = false;
                    Intent i = new Intent(context, activityClass);
                    // NEW_TASK is required because the context here need not be an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                DRApp.defaultEnabled = true;
            }
        }
    }
}
