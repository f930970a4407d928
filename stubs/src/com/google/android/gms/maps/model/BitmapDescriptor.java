// Stand-in for Google Maps' BitmapDescriptor: says which drawable resource a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id. */
    public int getResourceId() {
        return resourceId;
    }
}
