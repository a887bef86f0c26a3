// Stand-in for Google Play services' LatLngBounds: the play-services-maps client is served but only
// forwards to the Google Play services app of a device, which no machine here has. The stand-in
// Places sends no bounds, so they are not kept.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    /**
     * Checks nothing; the real constructor throws when southwest lies north of northeast.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
    }
}
