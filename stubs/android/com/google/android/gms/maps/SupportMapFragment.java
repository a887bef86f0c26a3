// Stand-in for Google Play services' SupportMapFragment: the real client only forwards to the Play
// services app, which no machine here has. Its view is a plain FrameLayout holding a stand-in
// GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        GoogleMap.deliver(map, pending);
        return view;
    }

    /** The callback runs on the main thread once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Any thread may call this; the real fragment throws off the main thread.
        pending.add(callback);
        GoogleMap.deliver(map, pending);
    }
}
