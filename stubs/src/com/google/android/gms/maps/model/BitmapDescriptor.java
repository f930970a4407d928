// Stand-in for Google Maps' BitmapDescriptor: says which image a marker shows (a drawable resource,
// a bitmap, or the default pin with a hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The drawable resource id, or 0 when the image is not a resource. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, or null when the image is not a bitmap. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The default pin's hue; only meaningful when there is neither a resource nor a bitmap. */
    public float getHue() {
        return hue;
    }
}
