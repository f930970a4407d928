// Stand-in for Google Maps' CameraUpdate: a camera move, worked out against the current position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    /** A bounds update centres on the bounds and keeps the zoom, as there is no view size to fit. */
    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(bounds.getCenter(), current.zoom, current.tilt, current.bearing);
    }
}
