package com.taldevio.v.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.Random;

public class LicenseChecker {
    private final Context context;
    private final ResultListener listener;
    private com.google.android.vending.licensing.LicenseChecker checker;
    private LicenseCheckerCallback callback;
    /**
     * Twenty bytes, filled once in the constructor and fixed for the life of this instance.
     */
    private final byte[] salt = new byte[20];

    public LicenseChecker(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
        // The salt comes from java.util.Random seeded with the milliseconds since boot.
        long seed = SystemClock.elapsedRealtime();
        Random r = new Random();
        r.setSeed(seed);
        r.nextBytes(salt);
    }

    /**
     * Writes 0 under "unlicensedRunsCount" with commit, which writes synchronously before
     * returning.
     */
    public static void resetUnlicensedRuns(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("unlicensedRunsCount", 0);
        edit.commit();
    }

    public static void resetRunsSinceLastCheck(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("runsSinceLastCheck", 0);
        edit.commit();
    }

    public void checkLicense() {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback = new CheckCallback();
        checker = new com.google.android.vending.licensing.LicenseChecker(context, new ServerManagedPolicy(context, new AESObfuscator(salt, context.getPackageName(), deviceId)), "BASE64_PUBLIC_KEY_PLACEHOLDER");

        // The result arrives later through CheckCallback, not as a return value.
        checker.checkAccess(callback);

    }

    public void stopLicenseCheck() {

        // Throws NullPointerException if checkLicense has not run yet, since checker is only
        // assigned there.
        checker.onDestroy();
    }

    /**
     * The int passed to onError is the library's application error code, passed through unchanged.
     */
    public interface ResultListener {
        void onAllowed();

        void onError(int errorCode);

        void onDenied();
    }

    private class CheckCallback implements LicenseCheckerCallback {
        @Override
        public void allow(int i) {
            // Both counters are reset only on allow; an error or a denial leaves them as they
            // were.
            resetRunsSinceLastCheck(context);
            resetUnlicensedRuns(context);
            Log.i("AMP", "allowed");
            listener.onAllowed();
        }

        @Override
        public void applicationError(int i) {
            Log.i("AMP", "error " + String.valueOf(i));
            listener.onError(i);
        }

        @Override
        public void dontAllow(int i) {
            Log.i("AMP", "denied");
            listener.onDenied();
        }
    }
}
