// Stand-in for the location helper library (not served here) that the app imports under several
// names: delivers fixes from the platform's LocationManager on the main looper.
package geo.location.tracker.client;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationTracker {
    /** The high-accuracy priority; only that one turns the GPS on. */
    private static final int PRIORITY_HIGH_ACCURACY = 100;
    private final LocationManager manager;
    private long interval;
    private int priority = PRIORITY_HIGH_ACCURACY;
    private LocationListener updates;

    public LocationTracker(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Update interval and priority. The platform's listener takes no fastest interval: updates
     * come at most once per interval.
     */
    public void configure(long interval, long fastestInterval, int priority) {
        this.interval = interval;
        this.priority = priority;
    }

    /** The newest known fix is delivered first, then every new one, until stopUpdates. */
    public void startUpdates(LocationTrackerListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        updates = listener::onLocationChanged;
        try {
            Location last = null;
            boolean any = false;
            for (String provider : manager.getProviders(true)) {
                if (priority != PRIORITY_HIGH_ACCURACY && LocationManager.GPS_PROVIDER.equals(provider))
                    continue;
                any = true;
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime()))
                    last = known;
                manager.requestLocationUpdates(provider, interval, 0f, updates, Looper.getMainLooper());
            }
            if (!any) {
                handler.post(() -> listener.onError("No location provider is enabled"));
            } else if (last != null) {
                Location fix = last;
                handler.post(() -> listener.onLocationChanged(fix));
            }
        } catch (SecurityException e) {
            handler.post(() -> listener.onError(e.getMessage()));
        }
    }

    /** Ends the updates that startUpdates began. */
    public void stopUpdates() {
        if (updates != null)
            manager.removeUpdates(updates);
    }
}
