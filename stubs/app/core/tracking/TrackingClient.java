// Stand-in for the vendor's MQTT tracking client (app.core.tracking, variant 2; the tracking broker
// is not reachable from here): start connects nowhere and leaves the app's MQTT status as it is.
package app.core.tracking;

import com.taldevio.lib.DRApp;

public final class TrackingClient {

    private TrackingClient() {
    }

    public static void start(DRApp app) {
    }
}
