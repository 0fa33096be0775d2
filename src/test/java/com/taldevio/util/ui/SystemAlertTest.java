/*
 * Checks SystemAlert's countdown dialog. The dialog is shown with a callback that records each
 * answer into heard, and the main looper's clock is moved forward without any button being
 * touched. The only expected outcome is that onDismiss alone is heard and the dialog is no longer
 * showing.
 */
package com.taldevio.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.taldevio.lib.StringResources;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A countdown alert that nobody answers closes itself and reports onDismiss. */
@RunWith(RobolectricTestRunner.class)
public class SystemAlertTest {

    /**
     * Each callback appends its own word, so the final string shows both which callbacks ran and
     * in what order.
     */
    private final StringBuilder heard = new StringBuilder();

    @Test
    public void countdownRunsOutIntoOnDismiss() {
        SystemAlert alert = new SystemAlert(RuntimeEnvironment.getApplication(), false);
        alert.setCallback(true, new SystemAlert.AlertCallback() {
            public void onAccept() { heard.append("accept "); }
            public void onRetry() { heard.append("retry "); }
            public void onDismiss() { heard.append("dismiss "); }
        });
        alert.showCountdownAlert(StringResources.Warning, StringResources.Notif_close_app, StringResources.Yes, StringResources.No, -1, 3);
        // The dialog is captured now, because it must be checked after it has closed itself.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // 4 s of looper time is enough for the countdown to run out with no click on Yes or No.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals("dismiss ", heard.toString());
        assertFalse(dialog.isShowing());
    }
}
