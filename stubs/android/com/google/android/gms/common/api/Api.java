// Stand-in for Google Play services' Api: the play-services-base client is served but only forwards
// to the Google Play services app of a device, which no machine here has.
package com.google.android.gms.common.api;

public final class Api<O> {
}
