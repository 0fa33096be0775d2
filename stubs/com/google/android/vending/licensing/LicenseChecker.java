// Stand-in for the Play licensing library's LicenseChecker (com.google.android.vending.licensing, LVL; not
// served here) and the licence server behind it, which can't be reached: the server always refuses.
// checkAccess answers dontAllow(NOT_LICENSED) later on the main thread; no key, policy or setting changes that.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    /** The reason given with every answer: the server does not know this user as licensed. */
    public static final int NOT_LICENSED = 0x0231;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    /** Ends the check: an answer not yet given is dropped. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
