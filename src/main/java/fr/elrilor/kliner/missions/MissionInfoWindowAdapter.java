/*
 * Supplies one shared view as the whole info window for map markers, showing the clean text when
 * type is 1 and the SOS text otherwise.
 */
package fr.elrilor.kliner.missions;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import fr.elrilor.kliner.R;

public class MissionInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    int type;
    private final View view;

    public MissionInfoWindowAdapter(View view, int type) {
        this.view = view;
        this.type = type;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if (type == 1) {
            view.findViewById(R.id.tvSosInfo).setVisibility(View.GONE);
            view.findViewById(R.id.tvCleanInfo).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tvCleanInfo).setVisibility(View.GONE);
            view.findViewById(R.id.tvSosInfo).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
