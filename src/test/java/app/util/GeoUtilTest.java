package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The distance of a track: its first and last fixes, in km. */
@RunWith(RobolectricTestRunner.class)
public class GeoUtilTest {

    @Test
    public void distanceBetweenFirstAndLastFix() {
        // one degree of latitude along a meridian at 45 degrees is about 111.1 km
        String[] lat = {"0", "45.0", "45.5", "46.0", ""};
        String[] lon = {"", "7.0", "7.0", "7.0", "0"};
        assertEquals(111.1, GeoUtil.calculateDistanceKm(lat, lon), 0.2);
    }

    @Test
    public void noFixNoDistance() {
        assertEquals(0.0, GeoUtil.calculateDistanceKm(new String[] {"0", ""}, new String[] {"7.0", "7.1"}), 0.0);
    }
}
