// Stand-in for Google Play services' BitmapDescriptor: the play-services-maps client is served but
// only forwards to the Google Play services app of a device, which no machine here has.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** Drawable resource of the icon. */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
