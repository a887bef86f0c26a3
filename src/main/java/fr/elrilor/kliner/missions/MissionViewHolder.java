/*
 * Holds one mission row's views and its embedded map. The constructor finds the views and starts
 * loading the map asynchronously. The map can become ready before or after the adapter calls
 * setMission, so both onMapReady and setMission call showOnMap once the map and the mission's
 * address both exist. showOnMap places a single pin with the adapter's icon and makes a tap on the
 * map open that mission's details.
 */
package fr.elrilor.kliner.missions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.menu.MissionDetailActivity;
import fr.elrilor.kliner.model.Mission;

public class MissionViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {

    public final TextView dateText;
    public final TextView priceText;
    public final ImageView logoImage;
    public final TextView statusText;
    public final View rootView;
    public final ImageView star1;
    public final ImageView star2;
    public final ImageView star3;
    public final ImageView star4;
    public final ImageView star5;
    public final LinearLayout starsLayout;
    public MapView mapView;
    public Mission mission;
    public ImageView[] starViews;
    final MissionAdapter adapter;
    protected GoogleMap map;
    private Context context;

    public MissionViewHolder(MissionAdapter ad, Context con, View view) {
        super(view);
        adapter = ad;
        context = con;
        rootView = view;
        dateText = (TextView) view.findViewById(R.id.tvDate);
        priceText = (TextView) view.findViewById(R.id.tvPrice);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        star1 = (ImageView) view.findViewById(R.id.star1);
        star2 = (ImageView) view.findViewById(R.id.star2);
        star3 = (ImageView) view.findViewById(R.id.star3);
        star4 = (ImageView) view.findViewById(R.id.star4);
        star5 = (ImageView) view.findViewById(R.id.star5);
        logoImage = (ImageView) view.findViewById(R.id.ivLogo);
        starsLayout = (LinearLayout) view.findViewById(R.id.starsLL);
        mapView = (MapView) view.findViewById(R.id.map);
        // The array order matches star1 to star5, which showRating relies on when it fills the
        // stars by index.
        starViews = new ImageView[]{star1, star2, star3, star4, star5};
        // onCreate runs with no saved state before getMapAsync; the map then arrives later through
        // onMapReady.
        mapView.onCreate(null);
        mapView.getMapAsync(this);

    }

    protected void showOnMap() {
        // Removes the pin of any mission this recycled holder showed before, so only one pin
        // remains.
        map.clear();
        LatLng position = new LatLng(mission.getAddress().getLatitude(), mission.getAddress().getLongitude());
        map.addMarker(new MarkerOptions().position(position).icon(adapter.pinIcon));
        // Centres the camera on the pin at zoom level 15; moveCamera jumps there without
        // animation.
        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, 15);
        map.moveCamera(update);
        // tapping the map opens the mission details
        map.setOnMapClickListener(new OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent = new Intent(adapter.context, MissionDetailActivity.class);
                intent.putExtra("MISSION_ID", (mission.getId()));
                // The TYPE extra is 4 for the finished-missions adapter (mode 1) and 1 otherwise.
                // The result returns to the hosting screen with request code 111, so the adapter's
                // context must be an Activity.
                if(adapter.mode ==1)
                intent.putExtra("TYPE", 4);
                else
                    intent.putExtra("TYPE", 1);
                ((Activity) adapter.context).startActivityForResult(intent, 111);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Initializes the Maps API with the holder's context before the map is used, and turns off
        // the map toolbar.
        MapsInitializer.initialize(context);
        map.getUiSettings().setMapToolbarEnabled(false);
        if (mission.getAddress() != null)
            showOnMap();
    }


    public void setMission(Mission m) {
        mission = m;
        // If the map isn't ready yet, nothing is drawn here; onMapReady draws the pin for this
        // mission later.
        if (map != null && mission.getAddress() != null)
            showOnMap();
    }

    @Override
    public String toString() {
        return super.toString() + " '" + dateText.getText();
    }
}
