package com.taldevio.run;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import app.util.FileDatabase;
import app.util.LogFileWriter;
import app.util.StorageManager;

import com.taldevio.lib.DRApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application under Robolectric (robolectric.properties: application=). On a device each start
 * of the app is a new process; here the classes stay loaded from one test to the next, so the
 * process-wide singletons that the previous test's application set up (WorkManager, the local
 * broadcasts with the receivers of that test's screens, the file database, storage and log
 * file, which sit in that application's folders, and the services the system ran for it) are let go first.
 */
public class TestDRApp extends DRApp implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * WorkManager runs on its own threads and reports to the main looper: its work (an upload check
     * a test scheduled) ends within the test, else its report would reach the next test.
     */
    @Override
    public void afterTest(Method method) {
        if (ReflectionHelpers.getStaticField(WorkManagerImpl.class, "sDelegatedInstance") == null) {
            return;
        }
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(this);
        long end = System.currentTimeMillis() + 5000;
        try {
            // what the app still has to do on the main thread may schedule work first
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            workManager.cancelAllWork().getResult().get(5, TimeUnit.SECONDS);
            // a worker still running reports its end to the main looper
            do {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            } while (workManager.getProcessor().hasWork() && System.currentTimeMillis() < end);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate() {
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        // WorkManager's constraint trackers watch the previous application's network and battery
        clear(Trackers.class, "sInstance");
        clear(LocalBroadcastManager.class, "mInstance");
        clear(FileDatabase.class, "instance");
        clear(StorageManager.class, "instance");
        clear(LogFileWriter.class, "instance");
        // the previous application's services
        DeviceServices.reset();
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
