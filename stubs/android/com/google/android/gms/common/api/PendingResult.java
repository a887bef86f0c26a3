// Stand-in for Google Play services' PendingResult: the play-services-base client is served but
// only forwards to the Google Play services app of a device, which no machine here has.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {
    /** Blocks until the result is there or the time is up; never call it on the main thread. */
    public abstract R await(long time, TimeUnit units);
}
