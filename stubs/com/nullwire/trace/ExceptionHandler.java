// Stand-in for android-remote-stacktrace (com.nullwire.trace, not served here): an uncaught-exception reporter
// with nowhere to send. register puts a handler in front of the thread's default one that writes the trace to
// the log (with the address it was meant for) and then hands the exception on; nothing is sent.
package com.nullwire.trace;

import android.content.Context;
import android.util.Log;

public final class ExceptionHandler {

    private static boolean registered;

    private ExceptionHandler() {
    }

    public static synchronized void register(Context context, final String url) {
        if (registered) return;
        registered = true;
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("ExceptionHandler", "not sent to " + url, ex);
                if (next != null) next.uncaughtException(thread, ex);
            }
        });
    }
}
