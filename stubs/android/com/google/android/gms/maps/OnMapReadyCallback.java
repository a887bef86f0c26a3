// Stand-in for Google Play services' OnMapReadyCallback: the play-services-maps client is served but
// only forwards to the Google Play services app of a device, which no machine here has.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
