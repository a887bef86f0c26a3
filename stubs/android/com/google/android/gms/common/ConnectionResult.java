// Stand-in for Google Play services' ConnectionResult: the play-services-base client is served but
// only forwards to the Google Play services app of a device, which no machine here has.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    /** A resolution would be an intent into the Play services app, which is not here. */
    public boolean hasResolution() {
        return false;
    }

    /** No connection fails here (see GoogleApiClient), so no result carries an error. */
    public int getErrorCode() {
        return SUCCESS;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // As in the real client, nothing starts without a resolution.
    }
}
