/*
 * Checks LicenseChecker: a listener records each outcome into heard, checkLicense is called, the
 * main looper runs once, and only onDenied is expected.
 */
package com.taldevio.v.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence check against the licensing stand-in, whose server always refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {

    /**
     * Each callback appends its own word. "denied " alone shows that neither onAllowed nor onError
     * was called.
     */
    private String heard = "";

    @Test
    public void refusedLicenceEndsInOnDenied() {
        LicenseChecker checker = new LicenseChecker(RuntimeEnvironment.getApplication(), new LicenseChecker.ResultListener() {
            @Override
            public void onAllowed() {
                heard += "allowed ";
            }

            @Override
            public void onError(int errorCode) {
                heard += "error ";
            }

            @Override
            public void onDenied() {
                heard += "denied ";
            }
        });
        checker.checkLicense();
        // One idle runs the callbacks posted to the main looper before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("denied ", heard);
    }
}
