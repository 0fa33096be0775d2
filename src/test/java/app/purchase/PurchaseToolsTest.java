/*
 * Starts a local vendor server with one user, points the app's preferences at it and checks that
 * PurchaseTools.notifyPurchase delivers a purchase notice. The pending notice is kept under the
 * purchase_notify preference, so when that key is removed the server has taken the notice. The
 * sync endpoint is then queried to confirm it. tearDown stops the server after each test.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppUtil;
import app.util.UploadHelper;

import com.taldevio.stub.VendorServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Purchase notices against the vendor-server stand-in started on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VendorServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void purchaseNoticeWaitsUntilTheServerHasIt() throws Exception {
        server = VendorServer.start(0, folder.getRoot());
        server.addUser("ann", "secret", 0);
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes the settings synchronously, before notifyPurchase reads them.
        prefs.edit().putString("taldevio_server_url", server.getUrl())
                .putString("taldevio_username", "ann").putString("taldevio_password", "secret").commit();

        PurchaseTools.notifyPurchase(context, "{\"orderId\":\"1\",\"productId\":\"ovrl_50\"}", "ovrl_50", "$0.99");
        // Polls up to 500 times with 10 ms sleeps, about 5 s, because the notice is delivered
        // asynchronously.
        for (int i = 0; i < 500 && prefs.contains("purchase_notify"); i++) {
            Thread.sleep(10);
        }

        assertFalse(prefs.contains("purchase_notify"));
        // The sync request authenticates with the MD5 of the password.
        assertEquals("50", UploadHelper.fetchUrl(server.getUrl() + "/app/sync.php?u=ann&p=" + AppUtil.md5("secret")));
    }
}
