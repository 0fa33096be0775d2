/*
 * Shows an alert dialog with up to three buttons, using the app's current unfinished activity as
 * its context when there is one and the supplied context otherwise. In background mode the dialog
 * window is given an overlay type. If showing fails, it logs the error, can post a notification
 * instead, fires the callback chosen by setCallback and stops any countdown timer.
 * showCountdownAlert makes the dialog non-cancelable and starts a one-second tick timer, and
 * dismiss closes both the dialog and the timer.
 */
package com.taldevio.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.CountDownTimer;
import androidx.core.app.NotificationCompat;
import android.view.WindowManager;

import app.util.AppUtil;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.QuantityStrings;

import java.text.MessageFormat;

public class SystemAlert {
    AlertDialog dialog;
    AlertCallback callback;

    /**
     * Selects which callback the failure path of showAlertDialog fires: onAccept when true,
     * onDismiss when false, so set it before showing.
     */
    private boolean useFirstCallback = true;
    private CountDownTimer timer = null;
    final Context context;
    private final boolean usingActivity;
    private final boolean fallbackToNotification;
    private final DRApp app;

    /**
     * The context is fixed here, so an instance keeps the activity it found even if that activity
     * later finishes; the app object always comes from the supplied context.
     */
    public SystemAlert(Context context, boolean fallbackToNotification) {
        Activity activity = DRApp.currentActivity();
        if (activity != null && !activity.isFinishing()) {
            this.context = activity;
            usingActivity = true;
        } else {
            this.context = context;
            usingActivity = false;
        }

        this.fallbackToNotification = fallbackToNotification;
        this.app = (DRApp) context.getApplicationContext();
    }

    /**
     * Clearing the field after cancelling makes repeated calls no-ops.
     */
    final void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public void setCallback(boolean useFirstCallback, AlertCallback callback) {
        this.useFirstCallback = useFirstCallback;
        this.callback = callback;
    }

    public void showAlert(int titleId, int messageId, int positiveId, int negativeId, int neutralId) {
        String message = context.getString(messageId);
        showAlertDialog(titleId, message, positiveId, negativeId, neutralId);
    }

    /**
     * Passing -1 for negativeId or neutralId leaves out that button, while a positive button is
     * always added.
     */
    public void showAlertDialog(int titleId, String message, int positiveId, int negativeId, int neutralId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(titleId);
        builder.setMessage(message);

        builder.setPositiveButton(positiveId, new DialogPositiveListener(this));

        if (negativeId != -1) {
            builder.setNegativeButton(negativeId, new DialogNegativeListener(this));
        }

        if (neutralId != -1) {
            builder.setNeutralButton(neutralId, new DialogNeutralListener(this));
        }

        dialog = builder.create();

        try {
            if (DRApp.backgroundMode) {
                // Show the dialog as an overlay window
                int apiLevel = Build.VERSION.SDK_INT;
                int overlayFlag;

                // From API 26, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
                // levels use TYPE_SYSTEM_ALERT.
                if (apiLevel >= 26) {
                    overlayFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

                } else {
                    overlayFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }

                dialog.getWindow().setType(overlayFlag);
            }

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.log("systemAlert exception: " + e.getMessage());

            if (fallbackToNotification) {
                AppUtil.log("systemAlert fallback to notification ");
                showNotification(titleId, message);
            }

            if (callback != null) {
                if (useFirstCallback) {
                    callback.onAccept();
                } else {
                    callback.onDismiss();
                }
            }

            cancelTimer();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }

        cancelTimer();
    }

    /**
     * The count fills the {0} slot of the message, e.g. countdown 10 picks the plural form for 10
     * and the timer runs 10000 ms in 1000 ms ticks.
     */
    public void showCountdownAlert(int titleId, int messageId, int positiveId, int negativeId, int neutralId, int countdown) {
        Resources resources = context.getResources();

        String formattedCount = resources.getQuantityString(QuantityStrings.seconds, countdown, countdown);
        String message = MessageFormat.format(context.getString(messageId), formattedCount);

        showAlertDialog(titleId, message, positiveId, negativeId, neutralId);

        if (dialog != null) {
            // Stops the back key and outside touches from closing the dialog while it counts down.
            dialog.setCancelable(false);
        }

        // Cancelled before starting a new one so each instance runs at most one timer.
        cancelTimer();

        // If showing failed, the callback has already fired, so no timer is started.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        timer = new DialogCountdownTimer(this, countdown * 1000, 1000L, messageId);

        timer.start();
    }

    private void showNotification(int titleId, String message) {
        if (this.app == null) {
            AppUtil.log("systemAlert notification no app context");
            return;
        }

        Intent intent = new Intent(context, Voyager.class);
        // Tapping the notification opens Voyager; FLAG_UPDATE_CURRENT reuses an existing matching
        // PendingIntent and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = context.getString(titleId);
        String channelId = "NOTIF_CHANNEL_BCKGR";

        Notification notification;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setContentTitle(title);
        builder.setTicker(message);
        builder.setContentText(message);

        builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        builder.setContentIntent(pendingIntent);

        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        builder.setPriority(0);

        notification = builder.build();

        // Channels exist only from API 26, and creating an existing channel again has no effect,
        // so it is simply created on each call.
        if (Build.VERSION.SDK_INT >= 26 && this.app.notificationManager != null) {
            NotificationChannel chan = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT);

            this.app.notificationManager.createNotificationChannel(chan);
        }

        if (this.app.notificationManager != null) {
            // The fixed id 3 means a later fallback replaces the earlier notification instead of
            // adding another.
            this.app.notificationManager.notify(3, notification);
        }
    }

    public interface AlertCallback {
        void onAccept();

        /**
         * The neutral button.
         */
        void onRetry();

        void onDismiss();
    }
}
