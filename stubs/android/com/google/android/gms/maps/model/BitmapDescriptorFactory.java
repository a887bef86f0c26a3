// Stand-in for Google Play services' BitmapDescriptorFactory: the play-services-maps client is
// served but only forwards to the Google Play services app of a device, which no machine here has.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Works before maps are initialized; the real factory throws then.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
