// Stands in for Play services' FusedLocationProviderClient: the last known position from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newer of the GPS and network providers' last positions; null when neither has one. */
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (best == null || known.getTime() > best.getTime())) best = known;
        }
        return Tasks.forResult(best);
    }
}
