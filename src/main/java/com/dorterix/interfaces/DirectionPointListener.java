/*
 * Callback that receives a route as Google Maps polyline options.
 */
package com.dorterix.interfaces;

import com.google.android.gms.maps.model.PolylineOptions;

public interface DirectionPointListener {
    public void onPath(PolylineOptions polyLine);
}
