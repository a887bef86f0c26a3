// Stand-in for Google Play services' Marker: the play-services-maps client is served but only
// forwards to the Google Play services app of a device, which no machine here has. The marker is a
// plain ImageView of its icon; the GoogleMap that adds it places it and shows its info window.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.widget.ImageView;

public abstract class Marker {
    private final LatLng position;
    /** The marker as drawn on the map. */
    protected final ImageView view;

    protected Marker(Context context, MarkerOptions options) {
        position = options.getPosition();
        view = new ImageView(context);
        // Without an icon the view stays blank, where the real map draws its default pin.
        if (options.getIcon() != null) view.setImageResource(options.getIcon().resourceId);
    }

    public LatLng getPosition() {
        return position;
    }

    public abstract void remove();

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract boolean isInfoWindowShown();
}
