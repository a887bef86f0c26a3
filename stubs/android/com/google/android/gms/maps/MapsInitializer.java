// Stand-in for Google Play services' MapsInitializer: the play-services-maps client is served but
// only forwards to the Google Play services app of a device, which no machine here has. The
// stand-in maps need no setup.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        // Always SUCCESS; the real call can return an error code.
        return ConnectionResult.SUCCESS;
    }
}
