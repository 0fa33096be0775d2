/*
 * Enqueues one periodic UploadWorker job, and cancels it by tag. The job's network constraint is
 * derived from the user's video and photo upload-network settings, and it also needs the battery
 * not to be low. The unique name with KEEP means that, while a job is already enqueued, scheduling
 * again leaves that job and its constraints unchanged.
 */
package com.taldevio.work;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.util.AppUtil;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;

import java.util.concurrent.TimeUnit;

public class UploadScheduler {
    public static void cancelUploadCheck() {
        // Cancels by the tag added to the request in scheduleUploadCheck.
        WorkManager.getInstance().cancelAllWorkByTag("TAG_UPLOAD_CHECK");
    }

    public static void scheduleUploadCheck() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DRApp.getAppContext());
        String defVidNet = Voyager.uploadVideoNetworkDefault;
        String defPhotoNet = Voyager.uploadPhotoNetworkDefault;
        String videoNetwork = sp.getString("video_upload_network", defVidNet);
        String photoNetwork = sp.getString("photo_upload_network", defPhotoNet);
        NetworkType requiredNetwork;
        // The most permissive setting wins. For example, video "wifi_data" with photo "all" gives
        // CONNECTED, and "wifi_data" with "wifi" gives NOT_ROAMING. Any pair with neither "all"
        // nor "wifi_data", including unknown values, falls through to UNMETERED.
        if(videoNetwork.equals("all") || photoNetwork.equals("all")) {
            requiredNetwork = NetworkType.CONNECTED;
        }
        else if(videoNetwork.equals("wifi_data") || photoNetwork.equals("wifi_data")) {
            requiredNetwork = NetworkType.NOT_ROAMING;
        }
        else {
            requiredNetwork = NetworkType.UNMETERED;
        }
        AppUtil.log("scheduleUploadCheck " + videoNetwork + " " + photoNetwork + " " + requiredNetwork.toString());
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiresBatteryNotLow(true);
        constraintsBuilder.setRequiredNetworkType(requiredNetwork);
        Constraints constraints = constraintsBuilder.build();
        // Fifteen minutes is the shortest repeat interval WorkManager allows for periodic work.
        WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> builder = new PeriodicWorkRequest.Builder(UploadWorker.class, 15, TimeUnit.MINUTES);
        builder.setConstraints(constraints);
        builder.addTag("TAG_UPLOAD_CHECK");
        PeriodicWorkRequest request = builder.build();
        // With KEEP, a changed network setting only takes effect after the existing job is
        // cancelled and this method runs again.
        WorkManager.getInstance().enqueueUniquePeriodicWork("WORK_UPLOAD_CHECK", ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
