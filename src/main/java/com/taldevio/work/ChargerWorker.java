/*
 * Defines a WorkManager job that opens the Voyager activity each time it runs and always reports
 * success.
 */
package com.taldevio.work;

import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taldevio.activities.Voyager;

public class ChargerWorker extends Worker {
    private final Context context;

    public ChargerWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Context context = this.context;
        Intent intent = new Intent(context, Voyager.class);
        // NEW_TASK is needed because the activity is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return ListenableWorker.Result.success();
    }
}
