/*
 * Owns the map fragment and the single marker for the activity's selected address. getMapAsync
 * leads to onMapReady, which stores the map on the activity, registers the click listeners and
 * draws the marker; until then, showSelectedMarker and the camera methods do nothing because they
 * check activity.map. showSelectedMarker replaces the marker, picks its icon from editingAddress
 * and mode, and moves the camera. Tapping the info window starts the order flow: the
 * cleaning-hours screen or an SOS estimate for a saved address, or first a server address check
 * through NewAddressCallback when the address has id -1. onMapLoaded takes a map snapshot for the
 * order controller.
 */
package fr.elrilor.kliner.activities.main;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.missions.MissionInfoWindowAdapter;
import fr.elrilor.kliner.util.UiHelper;

import java.util.Date;

@SuppressWarnings("unused")
public class MapController implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * When true the camera centres on the pin; when false it moves to activity.location, which
     * showSelectedMarker places 0.002 degrees of latitude south of the pin.
     */
    public boolean followMarker = true;

    public SupportMapFragment mapFragment = null;

    MainActivity activity;

    public MapController(MainActivity activity) {
        this.activity = activity;
        mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

    }

    private void registerMapListeners() {
        activity.map.setOnMapLoadedCallback(this);

        activity.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {


                // A missing address, or one whose validate() fails, stops the flow with a
                // snackbar.
                if (activity.selectedAddress == null || !activity.selectedAddress.validate()) {
                    UiHelper.showViewSnackbar(activity.findViewById(android.R.id.content), activity.getString(R.string.not_valid_address));

                } else {
                    // Mode 1 leads to CleaningHoursActivity; any other mode requests an SOS
                    // estimate.
                    if (activity.mode == 1) {

                        // Cleaning and ironing hours both equal to 0 count as unset.
                        if (activity.cleaningHours == 0 && activity.ironingHours == 0) {
                            UiHelper.showViewSnackbar(activity.findViewById(android.R.id.content), activity.getString(R.string.select_hours));
                        } else {
                            // An id of -1 means the address has no saved id, so it is checked by
                            // the server first, and NewAddressCallback then continues the same
                            // flow.
                            if (activity.selectedAddress.id != -1) {
                                launchCleaningHours();
                            } else {
                                ApiRequests.checkAddress(activity.selectedAddress, activity, new NewAddressCallback(MapController.this, activity), true);
                            }
                        }

                    } else {
                        if (activity.selectedAddress.id != -1) {

                            ApiRequests.getSosEstimate(activity.selectedAddress.id, new Date(), activity, new SosEstimateCallback(MapController.this, activity), true);
                        } else {

                            ApiRequests.checkAddress(activity.selectedAddress, activity, new NewAddressCallback(MapController.this, activity), true);
                        }
                    }
                }

            }

        });


        // Returning true consumes the tap, so the map's default marker handling does not run. The
        // info window is shown only while the mode container is visible, and the camera moves to
        // the marker either way.
        activity.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                if (!marker.isInfoWindowShown()) {
                    if (activity.modeContainer.getVisibility() == View.VISIBLE) {
                        marker.showInfoWindow();
                    }
                }
                moveCameraTo(marker.getPosition());
                return true;
            }

        });


        // A tap on the map re-shows the info window under the same visibility rule, leaves the
        // search field and recentres on the marker.
        activity.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {


                if (activity.marker != null && !activity.marker.isInfoWindowShown()) {
                    if (activity.modeContainer.getVisibility() == View.VISIBLE) {
                        activity.marker.showInfoWindow();
                    }
                }

                activity.addressSearch.clearFocus();
                centerOnMarker();


            }

        });
    }

    final void launchCleaningHours() {
        Intent intent = new Intent(activity, CleaningHoursActivity.class);
        // The result comes back to the activity under request code 1111.
        activity.startActivityForResult(intent, 1111);
    }

    @Override
    public void onMapLoaded() {
        // A snapshot is taken only when orderController has a nonzero pendingDialogType, and the
        // bitmap goes to its snapshotListener.
        if (activity.map != null && activity.orderController.pendingDialogType != 0) {


            Log.e("onMapReady", "mapFragment.isVisible()=" + mapFragment.isVisible());
            activity.map.snapshot(activity.orderController.snapshotListener);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before the listeners are registered because they and showSelectedMarker read
        // activity.map.
        activity.map = googleMap;
        if (activity.map != null) {

            registerMapListeners();

            showSelectedMarker();

        }
    }

    public void moveCameraTo(LatLng latLng) {
        if (latLng != null && activity.map != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng).zoom(15).bearing(0).tilt(0)
                    .build();
            activity.map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }
    }

    public void showSelectedMarker() {
        if (activity.map != null && activity.selectedAddress != null) {
            BitmapDescriptor markerIcon;
            if (activity.editingAddress) {
                markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.pushpin);

            } else if (activity.mode == 1) {
                markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.pushpin_clean);

            } else {
                markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.pushpin_sos);
            }
            // For example, a latitude of 48.850 gives a camera destination at 48.848 while the pin
            // stays at 48.850.
            activity.location = new LatLng(activity.selectedAddress.latitude - 0.002, activity.selectedAddress.longitude);
            LatLng userLocation = new LatLng(activity.selectedAddress.latitude, activity.selectedAddress.longitude);

            // Removing the old pin first keeps at most one marker on the map.
            removeMarker();

            activity.marker = activity.map
                    .addMarker(new MarkerOptions().position(userLocation).icon(markerIcon));

            // The adapter is rebuilt on each call so the info window reflects the current mode.
            activity.map.setInfoWindowAdapter(new MissionInfoWindowAdapter(activity.getLayoutInflater().inflate(R.layout.info_window, null), activity.mode));
            if (activity.modeContainer.getVisibility() == View.VISIBLE) showInfoWindow();
            if (followMarker) {
                centerOnMarker();
            } else {
                moveToDestination();
            }
        }

    }

    public void removeMarker() {
        if (activity.marker != null) activity.marker.remove();
    }

    public void moveToDestination() {
        if (activity.location != null && activity.map != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(activity.location).zoom(15).bearing(0).tilt(0)
                    .build();
            activity.map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }
    }

    public void centerOnMarker() {
        if (activity.marker != null && activity.map != null) {
            moveCameraTo(activity.marker.getPosition());
        }

    }

    public void hideInfoWindow() {


        if (activity.marker != null) activity.marker.hideInfoWindow();

    }

    public void showInfoWindow() {
        // Shows the info window only when a marker exists and its window is not already open.
        if (activity.marker != null && !activity.marker.isInfoWindowShown()) activity.marker.showInfoWindow();
    }

}
