package com.taldevio.run;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import app.util.FileDatabase;
import app.util.LogFileWriter;
import app.util.StorageManager;

import com.taldevio.lib.DRApp;

import java.lang.reflect.Field;

/**
 * The application under Robolectric (robolectric.properties: application=). On a device each start
 * of the app is a new process; here the classes stay loaded from one test to the next, so the
 * process-wide singletons that the previous test's application set up (WorkManager, and the file
 * database, storage and log file, which sit in that application's folders) are let go first.
 */
public class TestDRApp extends DRApp {

    @Override
    public void onCreate() {
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        // WorkManager's constraint trackers watch the previous application's network and battery
        clear(Trackers.class, "sInstance");
        clear(FileDatabase.class, "instance");
        clear(StorageManager.class, "instance");
        clear(LogFileWriter.class, "instance");
        super.onCreate();
    }

    private static void clear(Class<?> c, String field) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
