/*
 * Tests UploadHelper.isNetworkAllowed, which takes an upload policy string and decides from the
 * device's active network. connect installs a connected network of a given type and roaming flag
 * as the active network, and each test then asks about the policies "all", "wifi_data" and "wifi".
 * Wi-Fi passes all three and mobile data fails only "wifi". Roaming mobile passes "all" but fails
 * "wifi_data", and with no active network even "all" fails.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The upload network setting against the connection the device has. */
@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {

    private void connect(int type, boolean roaming) {
        // The NetworkInfo is built in the CONNECTED state with subtype 0 and available true, the
        // same for every call; only type and roaming vary.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        info.setRoaming(roaming);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This replaces the active network on the shared ConnectivityManager, so each test calls
        // connect before its first check.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void wifiTakesEveryPolicy() {
        connect(ConnectivityManager.TYPE_WIFI, false);
        assertTrue(UploadHelper.isNetworkAllowed("all"));
        assertTrue(UploadHelper.isNetworkAllowed("wifi_data"));
        assertTrue(UploadHelper.isNetworkAllowed("wifi"));
    }

    @Test
    public void mobileDataOnlyWhenThePolicyAllowsIt() {
        connect(ConnectivityManager.TYPE_MOBILE, false);
        assertTrue(UploadHelper.isNetworkAllowed("all"));
        assertTrue(UploadHelper.isNetworkAllowed("wifi_data"));
        assertFalse(UploadHelper.isNetworkAllowed("wifi"));
    }

    @Test
    public void roamingOnlyWithAll() {
        connect(ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(UploadHelper.isNetworkAllowed("all"));
        assertFalse(UploadHelper.isNetworkAllowed("wifi_data"));
    }

    @Test
    public void noConnectionNoUpload() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(UploadHelper.isNetworkAllowed("all"));
    }
}
