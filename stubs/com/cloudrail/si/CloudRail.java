// Stand-in for CloudRail's entry class (com.cloudrail.si, the cloud-storage SDK; its servers can't be reached
// here). The services of this stand-in keep their files on this device (see services/LocalCloudService), and
// their sign-in completes without a browser, so no authentication response is awaited.
package com.cloudrail.si;

import android.content.Intent;

public class CloudRail {

    /** The project key the real SDK checks with its servers; the stand-in has none to check. */
    public static void setAppKey(String key) {
    }

    /** The browser's redirect after a sign-in; the stand-in's sign-in does not wait for one. */
    public static void setAuthenticationResponse(Intent intent) {
    }
}
