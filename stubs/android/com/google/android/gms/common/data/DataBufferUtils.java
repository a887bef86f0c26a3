// Stand-in for Google Play services' DataBufferUtils: the play-services-base client is served but
// only forwards to the Google Play services app of a device, which no machine here has.
package com.google.android.gms.common.data;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;

import java.util.ArrayList;

public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    /** Copies the items out (predictions are immutable, so they are their own frozen copies) and releases the buffer. */
    public static ArrayList<AutocompletePrediction> freezeAndClose(AutocompletePredictionBuffer buffer) {
        // The real method takes any buffer of freezable items; this takes only predictions.
        ArrayList<AutocompletePrediction> items = new ArrayList<>();
        for (AutocompletePrediction item : buffer) items.add(item);
        buffer.release();
        return items;
    }
}
