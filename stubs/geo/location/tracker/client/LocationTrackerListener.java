// Stand-in for the location helper library's listener (not served here).
package geo.location.tracker.client;

import android.location.Location;

public interface LocationTrackerListener {
    void onLocationChanged(Location location);

    void onError(String message);
}
