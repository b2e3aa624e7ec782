// Stands in for Google Maps' Marker: a marker the map keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public class Marker {
    private final MarkerOptions options;
    private final Collection<Marker> map;

    /** Made by GoogleMap.addMarker, which passes the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.options = options;
        this.map = map;
        map.add(this);
    }

    public void remove() {
        map.remove(this);
    }
}
