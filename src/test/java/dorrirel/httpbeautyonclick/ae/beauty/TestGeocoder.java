/*
 * Replaces Geocoder's presence check and reverse lookup with a fixed answer held in a static list
 * that the tests set.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The device's geocoder under test: every Geocoder the app makes answers the test's address (none: no network). */
@Implements(Geocoder.class)
public class TestGeocoder {
    /**
     * Static and package-private, so AppTestCase can set it for each test. null stands for a
     * lookup that fails.
     */
    static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        // Always true, so the app treats the geocoder as available.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // The coordinates and maxResults are ignored; the same list comes back for any position.
        if (addresses == null) {
            throw new IOException("No network");
        }
        return addresses;
    }
}
