// Stand-in for Google Play services' GoogleMap: the real client only forwards to the Play services
// app, which no machine here has. This map draws no tiles, only a plain opaque ground: it keeps the
// camera position, shows each marker and the info window as plain child views of the map's
// FrameLayout, placed by a Web Mercator projection around the camera target, and hands clicks to
// the listeners.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final FrameLayout host;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Marker, View> markers = new LinkedHashMap<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoMarker;
    private View infoWindow;

    GoogleMap(FrameLayout host) {
        this.host = host;
        host.setBackgroundColor(0xFFE8E4DA);
        // The listeners read no point, so a tap anywhere is handed on as the centre.
        host.setOnClickListener(v -> {
            // A tap on the ground leaves an open info window up, where the real map closes it.
            if (mapClickListener != null) mapClickListener.onMapClick(camera.target);
        });
        host.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host.getContext(), options) {
            {
                markers.put(this, view);
                host.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setOnClickListener(v -> {
                    if (markerClickListener == null || !markerClickListener.onMarkerClick(this)) {
                        showInfoWindow();
                        animateCamera(CameraUpdateFactory.newLatLngZoom(getPosition(), camera.zoom));
                    }
                });
            }

            @Override
            public void remove() {
                hideInfoWindow();
                markers.remove(this);
                host.removeView(view);
            }

            @Override
            public void showInfoWindow() {
                GoogleMap.this.showInfoWindow(this);
            }

            @Override
            public void hideInfoWindow() {
                if (infoMarker == this) hideInfoWindows();
            }

            @Override
            public boolean isInfoWindowShown() {
                return infoMarker == this;
            }
        };
        place();
        return marker;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers.keySet())) marker.remove();
    }

    public void moveCamera(CameraUpdate update) {
        // The zoom is kept as given, where the real map clamps it to its minimum and maximum zoom
        // levels.
        camera = update.position;
        place();
    }

    /** Nothing is drawn between two positions, so this moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The map has no tiles to load: the callback runs once the map's view is attached and laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) host.post(callback::onMapLoaded);
    }

    public void snapshot(SnapshotReadyCallback callback) {
        handler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(host.getWidth(), 1), Math.max(host.getHeight(), 1), Bitmap.Config.ARGB_8888);
            host.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindows();
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        // Contents are shown bare, where the real map places them inside its default window frame.
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        // Without an adapter the real map shows the marker's title, which no caller sets.
        if (window == null) return;
        if (window.getParent() != null) ((ViewGroup) window.getParent()).removeView(window);
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        host.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoMarker = marker;
        infoWindow = window;
        place();
    }

    private void hideInfoWindows() {
        if (infoWindow != null) host.removeView(infoWindow);
        infoMarker = null;
        infoWindow = null;
    }

    /** Puts each marker's bottom centre on its position, and the info window above its marker. */
    private void place() {
        for (Map.Entry<Marker, View> entry : markers.entrySet()) {
            View view = entry.getValue();
            view.measure(0, 0);
            float x = screenX(entry.getKey().getPosition()), y = screenY(entry.getKey().getPosition());
            view.setTranslationX(x - view.getMeasuredWidth() / 2f);
            view.setTranslationY(y - view.getMeasuredHeight());
            if (entry.getKey() == infoMarker) {
                infoWindow.measure(0, 0);
                infoWindow.setTranslationX(x - infoWindow.getMeasuredWidth() / 2f);
                infoWindow.setTranslationY(y - view.getMeasuredHeight() - infoWindow.getMeasuredHeight());
            }
        }
    }

    private double scale() {
        return 256 * Math.pow(2, camera.zoom) * host.getResources().getDisplayMetrics().density;
    }

    private double worldX(LatLng point) {
        return (point.longitude + 180) / 360 * scale();
    }

    private double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale();
    }

    private float screenX(LatLng point) {
        // Longitude is not wrapped: with the target at -179 a marker at 179 lands 358/360 of a
        // world width to the right, where the real map repeats the world sideways and shows it 2
        // degrees to the left.
        return (float) (worldX(point) - worldX(camera.target) + host.getWidth() / 2.0);
    }

    private float screenY(LatLng point) {
        return (float) (worldY(point) - worldY(camera.target) + host.getHeight() / 2.0);
    }

    /** Hands the map, once it exists, to each waiting callback on the main thread. */
    static void deliver(GoogleMap map, List<OnMapReadyCallback> pending) {
        if (map == null) return;
        for (OnMapReadyCallback callback : pending) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
        pending.clear();
    }
}
