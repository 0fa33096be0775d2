/*
 * Checks the start from the launcher. The first test installs the certificate from the
 * debug-cert.der resource as the package signature, builds Launch from a MAIN/LAUNCHER intent, and
 * expects the licence-failure toast, a finishing activity and no further screen. The second asks
 * the package manager which of the app's own activities answer the launcher intent.
 */
package com.taldevio.v.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start from the launcher, Launch its only entry: a rebuilt app's signature and the refusing licence server end it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartEndsWithLicenceFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device reports the signing certificate of the installed (rebuilt, debug-signed) app
        try (InputStream in = LaunchTest.class.getResourceAsStream("/com/taldevio/run/debug-cert.der")) {
            // The internal, mutable PackageInfo is used, so the change is what the app sees when
            // it asks for its own signatures.
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[] { new Signature(in.readAllBytes()) };
        }

        Launch launch = Robolectric.buildActivity(Launch.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs what Launch posted while it was set up, which includes the licence outcome.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.License_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(launch.isFinishing());
        // No activity was started, so the app goes no further than Launch.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchIsTheOnlyLauncherEntry() {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);

        assertEquals(1, entries.size());
        assertEquals(Launch.class.getName(), entries.get(0).activityInfo.name);
    }
}
