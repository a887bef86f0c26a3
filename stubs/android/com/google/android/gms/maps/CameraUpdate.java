// Stand-in for Google Play services' CameraUpdate: the play-services-maps client is served but only
// forwards to the Google Play services app of a device, which no machine here has.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    /** Where the camera ends up. */
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
