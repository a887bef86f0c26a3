// Stand-in for Google Play services' MapView: the real client only forwards to the Play services
// app, which no machine here has. It is a plain FrameLayout holding a stand-in GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** As with the real view, the map exists from onCreate on. */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(this);
        GoogleMap.deliver(map, pending);
    }

    /** The callback runs on the main thread once onCreate has made the map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Any thread may call this; the real view throws off the main thread.
        pending.add(callback);
        GoogleMap.deliver(map, pending);
    }

    // The stand-in map holds no tiles, location or renderer to pause, free or save.

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
