// Stand-in for the old Google Places API's AutocompleteFilter (com.google.android.gms.location.places
// is not served at all). The callers only ever pass null, so no filter can be built.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
